/*
 * Join entity linking one Payment to one PriceList. A unique constraint forbids the same pair from
 * appearing twice. The paymentPriceLists collections on both sides are mapped by its two fields.
 */
package hr.taltalix.pos.domain.commons;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

@Entity
@Table(name = "PAYMENT_PRICE_LIST", uniqueConstraints = {
        @UniqueConstraint(
                columnNames = {"PRICE_LIST_ID", "PAYMENT_ID"}
        )
})
public class PaymentPriceList extends AbstractPersistentObject {

    public static final String PRICE_LIST_ID = "PRICE_LIST_ID";
    public static final String PAYMENT_ID = "PAYMENT_ID";

    @ManyToOne
    @JoinColumn(name = "PAYMENT_ID")
    private Payment payment;

    @ManyToOne
    @JoinColumn(name = "PRICE_LIST_ID")
    private PriceList priceList;

    // Accessor pair for the single payment field behind the PAYMENT_ID join column, the field that
    // Payment.paymentPriceLists is mapped by.
    public Payment getPayments() {
        return payment;
    }

    public void setPayments(Payment payments) {
        this.payment = payments;
    }

    public PriceList getPriceList() {
        return priceList;
    }

    public void setPriceList(PriceList priceList) {
        this.priceList = priceList;
    }

}
