/*
 * Cash payment method stored in CASH_PAYMENT. It adds one required Long to the inherited Payment
 * fields and reports the CASH enum name as its type, whatever the stored paymentType string says.
 */
package hr.taltalix.pos.domain.commons;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

@DiscriminatorValue("CASH")
@Entity
@Table(name = "CASH_PAYMENT")
public class CashPayment extends Payment {

    public static final String RECEIVED = "RECIVED";
    public static final String DIFFERENCE = "DIFFERENCE";

    /**
     * Mapped to the column named by RECEIVED; a null value is rejected by both validation and the
     * schema.
     */
    @Basic
    @Column(name = RECEIVED, nullable = false)
    @NotNull
    private Long customerId;

    public CashPayment() {
        super();
    }

    public CashPayment(final Payment payment) {
        super(payment);
    }

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    @Override
    public String getPaymentType() {
        return PaymentType.CASH.name();
    }

}
