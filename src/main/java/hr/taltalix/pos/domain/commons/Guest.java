/*
 * A persisted guest with a name and a surname, each at least one character long. The text shown in
 * lists joins the two with a space.
 */
package hr.taltalix.pos.domain.commons;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * A guest staying in an accommodation unit.
 */
@Entity
@Table(name = "ACCOMMODATION_GUEST")
public class Guest extends AbstractPersistentObject implements Displayable {

    public static final String NAME = "NAME";
    public static final String SURNAME = "SURNAME";

    /**
     * The minimum here is 1, unlike the minimum of 2 on named objects and addresses, so
     * single-letter names are accepted.
     */
    @Basic
    @Column(name = NAME, nullable = false)
    @NotNull
    @Size(min = 1)
    private String name;

    @Basic
    @Column(name = SURNAME, nullable = false)
    @NotNull
    @Size(min = 1)
    private String surname;

    public void setName(final String name) {
        this.name = name;
    }

    public void setSurname(final String surname) {
        this.surname = surname;
    }

    /**
     * Name and surname, for example "Marko Horvat".
     */
    @Override
    public String screenDisplay() {
        // String concatenation turns a missing part into the text null, so a guest whose surname
        // is not yet set shows as "Marko null".
        return name + " " + surname;
    }

    @Override
    public String toString() {
        return screenDisplay();
    }
}
