/*
 * Persists one cash register row, holding the working-day dates and the owner PIN. The
 * two-argument constructor sets only the ordinal number and the current POS date, and every other
 * field is filled through setters. equals and hashCode rest on those same two values and not on
 * the generated id, so a register can be compared before it is saved.
 */
package hr.taltalix.pos.domain.commons;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "REGISTER")
public class Register implements Serializable {
    public static final String CLOSING_DATE = "CLOSING_DATE";
    public static final String CURRENT_POS_DATE = "CURRENT_POS_DATE";
    public static final String ID = "ID";
    public static final String OPENING_DATE = "OPENING_DATE";
    public static final String ORDINAL_NUMBER = "ORDINAL_NUMBER";
    public static final String OWNER_PIN = "OWNER_PIN";
    /**
     * The closing date column is nullable, whereas the opening date column is not.
     */
    @Basic
    @Column(name = CLOSING_DATE)
    private Date closingDate;
    /**
     * The generated id is left out of equals and hashCode, so saving a register does not change
     * its hash.
     */
    @Column(name = ID, nullable = false)
    @GeneratedValue
    @Id
    private Long id;
    /**
     * Datum otvaranja poslovnog dana
     */
    @Basic
    @Column(name = OPENING_DATE, nullable = false)
    private Date openingDate;
    /**
     * Identifikacijska oznaka korisnika
     */
    @Basic
    @Column(name = OWNER_PIN, nullable = false)
    private String ownerPin;
    /**
     * Slijedni broj blagajne
     */
    @Basic
    @Column(name = ORDINAL_NUMBER)
    private Integer ordinalNumber;
    /**
     * This column is nullable, but equals and hashCode call methods on it, so it must be set
     * before a register is compared or hashed.
     */
    @Basic
    @Column(name = CURRENT_POS_DATE)
    private Date currentPosDate;

    public Register() {
    }

    /**
     * Leaves openingDate and ownerPin null even though their columns are not nullable, so set both
     * through setters before the register is written.
     */
    public Register(final Integer ordinalNumber, final Date currentPosDate) {
        this.ordinalNumber = ordinalNumber;
        this.currentPosDate = currentPosDate;
    }

    public Date getOpeningDate() {
        return openingDate;
    }

    public void setOpeningDate(final Date openingDate) {
        this.openingDate = openingDate;
    }

    public Date getClosingDate() {
        return closingDate;
    }

    public void setClosingDate(final Date closingDate) {
        this.closingDate = closingDate;
    }

    public Long getId() {
        return id;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public Date getCurrentPosDate() {
        return currentPosDate;
    }

    /**
     * Changing this date or the ordinal number changes the hash code, so don't call these setters
     * while the register sits in a hash-based collection.
     */
    public void setCurrentPosDate(final Date currentPosDate) {
        this.currentPosDate = currentPosDate;
    }

    public String getOwnerPin() {
        return ownerPin;
    }

    public void setOwnerPin(final String ownerPin) {
        this.ownerPin = ownerPin;
    }

    public Integer getOrdinalNumber() {
        return ordinalNumber;
    }

    public void setOrdinalNumber(final Integer ordinalNumber) {
        this.ordinalNumber = ordinalNumber;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }

        final Register register = (Register) o;

        if (!this.currentPosDate.equals(register.currentPosDate)) {
            return false;
        }
        if (!this.ordinalNumber.equals(register.ordinalNumber)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // For example, a date hash of 10 and an ordinal number of 3 give 31*10+3 = 313.
        int result = this.currentPosDate.hashCode();
        result = 31 * result + this.ordinalNumber.hashCode();
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Kasa{");
        sb.append("id=").append(this.id);
        sb.append(", ownerPin='").append(this.ownerPin).append('\'');
        sb.append(", openingDate=").append(this.openingDate);
        sb.append(", closingDate=").append(this.closingDate);
        sb.append(", currentPosDate=").append(this.currentPosDate);
        sb.append(", ordinalNumber=").append(this.ordinalNumber);
        sb.append('}');
        return sb.toString();
    }
}
