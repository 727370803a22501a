/*
 * Persistent guest record in the GUEST table. It holds a room number, a guest name, an order id, a
 * payment method id and a required byte array of additional information. Its display text, used by
 * both screenDisplay and toString, is the guest name alone. OperaPayment.copyFromGuest reads the
 * room number, the name and the byte array from it.
 */
package hr.taltalix.pos.domain.commons;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * Opera gost
 */
@Entity
@Table(name = "GUEST")
public class OperaGuest extends AbstractPersistentObject implements Displayable {

    public static final String ROOM_NUMBER = "ROOM_NUMBER";
    public static final String GUEST_NAME = "GUEST_NAME";
    public static final String ORDER_ID = "ORDER_ID";
    public static final String PAYMENT_METHOD_ID = "PAYMENT_METHOD_ID";
    public static final String ADDITIONAL_INFORMATION = "ADDITIONAL_INFORMATION";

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

    /**
     * Besides being non-null, the order id must be zero or greater, and paymentMethodId below
     * follows the same rule.
     */
    @Basic
    @Column(name = ORDER_ID, nullable = false)
    @NotNull
    @Min(0)
    private Long orderId;

    @Basic
    @Column(name = PAYMENT_METHOD_ID, nullable = false)
    @NotNull
    @Min(0)
    private Long paymentMethodId;

    /**
     * Must hold at least one element. It is a boxed Byte array, and the getter and setter hand
     * over the same array object rather than a copy.
     */
    @Basic
    @Column(name = ADDITIONAL_INFORMATION, nullable = false)
    @NotNull
    @Size(min = 1)
    private Byte[] additionalInformation;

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

    public Long getOrderId() {
        return orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public Long getPaymentMethodId() {
        return paymentMethodId;
    }

    public void setPaymentMethodId(Long paymentMethodId) {
        this.paymentMethodId = paymentMethodId;
    }

    public Byte[] getAdditionalInformation() {
        return additionalInformation;
    }

    public void setAdditionalInformation(Byte[] additionalInformation) {
        this.additionalInformation = additionalInformation;
    }

    @Override
    public String screenDisplay() {
        return guestName;
    }

    /**
     * Delegates to screenDisplay, so the string form is the guest name.
     */
    @Override
    public String toString() {
        return screenDisplay();
    }

}
