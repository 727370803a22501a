package hr.taltalix.pos.domain.commons;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * A room or another unit of an accommodation facility, with the guests staying in it.
 */
@Entity
@Table(name = "ACCOMMODATION_FACILITY_UNIT")
public class AccommodationFacilityUnit extends AbstractNamedObject {

    @OneToMany
    private List<Guest> guests;

    public List<Guest> getGuests() {
        return guests;
    }

    public void setGuests(final List<Guest> guests) {
        this.guests = guests;
    }
}
