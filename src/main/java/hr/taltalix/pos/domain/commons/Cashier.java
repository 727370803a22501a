/*
 * A persisted cashier with a unique identifier, a display name, a password and an 11-character
 * PIN. The password has both a getter and a setter, while the PIN can only be set through this
 * class. All four columns are required.
 */
package hr.taltalix.pos.domain.commons;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * A cashier, who logs in to a POS with the password.
 */
@Entity
@Table(name = "CASHIER")
public class Cashier extends AbstractPersistentObject {

    public static final String IDENTIFIER = "IDENTIFIER";
    public static final String NAME = "NAME";
    public static final String PASSWORD = "PASSWORD";
    public static final String PIN = "PIN";

    /**
     * unique = true makes the database refuse a second cashier with the same identifier.
     */
    @Basic
    @Column(name = IDENTIFIER, nullable = false, unique = true)
    @NotNull
    private String identifier;

    @Basic
    @Column(name = NAME, nullable = false)
    @NotNull
    @Size(min = 2)
    private String name;

    /**
     * Stored exactly as setPassword receives it, because this class does nothing to the value.
     */
    @Basic
    @Column(name = PASSWORD, nullable = false)
    @NotNull
    private String password;

    /**
     * The cashier's personal identification number.
     */
    @Basic
    @Column(name = PIN, nullable = false)
    @NotNull
    @Size(min = 11, max = 11)
    private String pin;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(final String identifier) {
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    public void setPin(final String pin) {
        this.pin = pin;
    }
}
