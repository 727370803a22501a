/*
 * A named unit that owns three independent lists: its billing addresses, the agencies it works
 * with and its arrangements. Each list is null until it is set or loaded, so callers must check
 * for null before iterating.
 */
package hr.taltalix.pos.domain.commons;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * A hotel, bar or another unit that payments are booked to, with its addresses, agencies and
 * arrangements.
 */
@Entity
@Table(name = "ORGANIZATIONAL_UNIT")
public class OrganizationalUnit extends AbstractNamedObject {

    @OneToMany
    private List<Address> addresses;

    @OneToMany
    private List<Agency> agencies;

    @OneToMany
    private List<Arrangement> arrangements;

    public List<Address> getAddresses() {
        return addresses;
    }

    public void setAddresses(final List<Address> addresses) {
        this.addresses = addresses;
    }

    public List<Agency> getAgencies() {
        return agencies;
    }

    public void setAgencies(final List<Agency> agencies) {
        this.agencies = agencies;
    }

    public List<Arrangement> getArrangements() {
        return arrangements;
    }

    public void setArrangements(final List<Arrangement> arrangements) {
        this.arrangements = arrangements;
    }
}
