/*
 * A named facility that holds a list of its units, with the name and identifier inherited from
 * AbstractNamedObject.
 */
package hr.taltalix.pos.domain.commons;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * A hotel or another facility whose units guests stay in.
 */
@Entity
@Table(name = "ACCOMMODATION_FACILITY")
public class AccommodationFacility extends AbstractNamedObject {

    @OneToMany
    private List<AccommodationFacilityUnit> accommodationFacilityUnits;

    public List<AccommodationFacilityUnit> getAccommodationFacilityUnits() {
        return accommodationFacilityUnits;
    }

    public void setAccommodationFacilityUnits(final List<AccommodationFacilityUnit> accommodationFacilityUnits) {
        this.accommodationFacilityUnits = accommodationFacilityUnits;
    }
}
