package hr.taltalix.pos.domain.commons;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

/**
 * Payment charged to an address of an organizational unit, under one of its arrangements; rows carry the discriminator "ADDRESS".
 */
@DiscriminatorValue("ADDRESS")
@Entity
@Table(name = "ADDRESS_PAYMENT")
public class AddressPayment extends Payment {

    public static final String ORGANIZATION_UNIT_ID = "ORGANIZATION_UNIT_ID";
    public static final String ADDRESS_ID = "ADDRESS_ID";
    public static final String ARRANGEMENT_ID = "ARRANGEMENT_ID";

    @Basic
    @Column(name = ORGANIZATION_UNIT_ID, nullable = false)
    @NotNull
    private Long organizationUnitId;

    @Basic
    @Column(name = ADDRESS_ID)
    private Long addressId;

    @Basic
    @Column(name = ARRANGEMENT_ID)
    private Long arrangementId;

    public AddressPayment() {
        super();
    }

    /**
     * Copies only the shared Payment fields; the ids start null.
     */
    public AddressPayment(final Payment payment) {
        super(payment);
    }

    public Long getOrganizationUnitId() {
        return organizationUnitId;
    }

    public void setOrganizationUnitId(Long organizationUnitId) {
        this.organizationUnitId = organizationUnitId;
    }

    public Long getAddressId() {
        return addressId;
    }

    public void setAddressId(Long addressId) {
        this.addressId = addressId;
    }

    public Long getArrangementId() {
        return arrangementId;
    }

    public void setArrangementId(Long arrangementId) {
        this.arrangementId = arrangementId;
    }

    /**
     * Always "ADDRESS", ignoring the stored paymentType field.
     */
    @Override
    public String getPaymentType() {
        return PaymentType.ADDRESS.name();
    }

}
