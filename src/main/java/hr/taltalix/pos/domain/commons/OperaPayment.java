/*
 * Payment method stored in OPERA_PAYMENT that records which room and guest a payment is charged
 * to, plus an organization unit and a byte array of additional information. copyFromGuest fills
 * the guest fields in bulk from an OperaGuest, but organizationUnitId has to be set separately.
 * The type is reported as the OPERA enum name.
 */
package hr.taltalix.pos.domain.commons;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

@DiscriminatorValue("OPERA")
@Entity
@Table(name = "OPERA_PAYMENT")
public class OperaPayment extends Payment {

    public static final String ORGANIZATION_UNIT_ID = "ORGANIZATION_UNIT_ID";
    public static final String ROOM_NUMBER = "ROOM_NUMBER";
    public static final String GUEST_NAME = "GUEST_NAME";
    public static final String ADDITIONAL_INFORMATION = "ADDITIONAL_INFORMATION";

    /**
     * Required, and not filled by copyFromGuest, so callers must supply it before saving.
     */
    @Basic
    @Column(name = ORGANIZATION_UNIT_ID, nullable = false)
    @NotNull
    private Long organizationUnitId;

    @Basic
    @Column(name = ROOM_NUMBER, nullable = false)
    @NotNull
    @Size(min = 1)
    private String roomNumber;

    @Basic
    @Column(name = GUEST_NAME, nullable = false)
    @NotNull
    @Size(min = 2)
    private String guestName;

    @Basic
    @Column(name = ADDITIONAL_INFORMATION, nullable = false)
    @NotNull
    @Size(min = 1)
    private Byte[] additionalInformation;

    public OperaPayment() {
        super();
    }

    public OperaPayment(final Payment payment) {
        super(payment);
    }

    /**
     * Copies the room number, the guest name and the additional information array from the guest.
     * The array reference is shared, not cloned, so changing its elements affects both objects.
     * The guest's orderId and paymentMethodId are not carried over, and a null guest raises
     * NullPointerException.
     */
    public void copyFromGuest(final OperaGuest operaGuest) {
        this.roomNumber = operaGuest.getRoomNumber();
        this.guestName = operaGuest.getGuestName();
        this.additionalInformation = operaGuest.getAdditionalInformation();
    }

    public Long getOrganizationUnitId() {
        return organizationUnitId;
    }

    public void setOrganizationUnitId(Long organizationUnitId) {
        this.organizationUnitId = organizationUnitId;
    }

    public String getRoomNumber() {
        return roomNumber;
    }

    public void setRoomNumber(String roomNumber) {
        this.roomNumber = roomNumber;
    }

    public String getGuestName() {
        return guestName;
    }

    public void setGuestName(String guestName) {
        this.guestName = guestName;
    }

    public Byte[] getAdditionalInformation() {
        return additionalInformation;
    }

    public void setAdditionalInformation(Byte[] additionalInformation) {
        this.additionalInformation = additionalInformation;
    }

    @Override
    public String getPaymentType() {
        return PaymentType.OPERA.name();
    }

}
