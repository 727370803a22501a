/*
 * A persisted address that shows the addressee's name in lists. Both name and street are required,
 * and the name needs at least two characters.
 */
package hr.taltalix.pos.domain.commons;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * A billing address of an organizational unit: the addressee's name and the street.
 */
@Entity
@Table(name = "ADDRESS")
public class Address extends AbstractPersistentObject implements Displayable {

    public static final String NAME = "NAME";
    public static final String STREET_NAME = "STREET_NAME";

    @Basic
    @Column(name = NAME, nullable = false)
    @NotNull
    @Size(min = 2)
    private String name;

    @Basic
    @Column(name = STREET_NAME, nullable = false)
    @NotNull
    private String streetName;

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getStreetName() {
        return streetName;
    }

    public void setStreetName(final String streetName) {
        this.streetName = streetName;
    }

    /**
     * The addressee's name is what lists show.
     */
    @Override
    public String screenDisplay() {
        // The street is left out, so two addresses with the same addressee look alike in a list.
        return name;
    }

    @Override
    public String toString() {
        // Delegating keeps toString and screenDisplay the same text for every address.
        return screenDisplay();
    }
}
