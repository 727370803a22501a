/*
 * Guest payment method stored in GUEST_PAYMENT. It ties a payment to an accommodation facility, an
 * accommodation unit and a guest through the accomodationFacilityId, accomodationUnitId and
 * guestId values. Like the other payment subclasses, it can be built from an existing Payment and
 * reports its own enum name as its type.
 */
package hr.taltalix.pos.domain.commons;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

@DiscriminatorValue("GUEST")
@Entity
@Table(name = "GUEST_PAYMENT")
public class GuestPayment extends Payment {

    public static final String ACCOMODATION_FACILITY_ID = "ACCOMODATION_FACILITY_ID";
    public static final String ACCOMODATION_UNIT_ID = "ACCOMODATION_UNIT_ID";
    public static final String GUEST_ID = "GUEST_ID";

    /**
     * All three ids are required: each column is NOT NULL, and validation rejects null.
     */
    @Basic
    @Column(name = ACCOMODATION_FACILITY_ID, nullable = false)
    @NotNull
    private Long accomodationFacilityId;

    @Basic
    @Column(name = ACCOMODATION_UNIT_ID, nullable = false)
    @NotNull
    private Long accomodationUnitId;

    @Basic
    @Column(name = GUEST_ID, nullable = false)
    @NotNull
    private Long guestId;

    public GuestPayment() {
        super();
    }

    /**
     * Takes over every field of the given payment, id included; the three guest-specific ids stay
     * null until set.
     */
    public GuestPayment(final Payment payment) {
        super(payment);
    }

    public Long getAccomodationFacilityId() {
        return accomodationFacilityId;
    }

    public void setAccomodationFacilityId(Long accomodationFacilityId) {
        this.accomodationFacilityId = accomodationFacilityId;
    }

    public Long getAccomodationUnitId() {
        return accomodationUnitId;
    }

    public void setAccomodationUnitId(Long accomodationUnitId) {
        this.accomodationUnitId = accomodationUnitId;
    }

    public Long getGuestId() {
        return guestId;
    }

    public void setGuestId(Long guestId) {
        this.guestId = guestId;
    }

    /**
     * Always returns "GUEST", not the stored paymentType string.
     */
    @Override
    public String getPaymentType() {
        return PaymentType.GUEST.name();
    }

}
