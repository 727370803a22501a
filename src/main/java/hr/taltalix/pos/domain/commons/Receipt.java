/*
 * Records a paid order. The Orders constructor copies the price list, line items and totals from
 * an order. pay() recalculates the sums and attaches the cashier and payment. The jir and zki
 * strings are set separately through their setters. Totals, items and the identifier are state
 * inherited from AbstractOrder.
 */
package hr.taltalix.pos.domain.commons;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

@Entity
@Table(name = "RECEIPT")
public class Receipt extends AbstractOrder {
    public static final String JIR = "JIR";
    public static final String PAYMENT = "PAYMENT";
    public static final String ZKI = "ZKI";
    /**
     * jir and zki are both declared not null, but neither constructor sets them, so both must be
     * set before the receipt is saved.
     */
    @Basic
    @Column(nullable = false, name = JIR)
    @NotNull
    private String jir;
    @ManyToOne
    @NotNull
    private Payment payment;
    @Basic
    @Column(nullable = false, name = ZKI)
    @NotNull
    private String zki;

    public Receipt() {
    }

    public Receipt(final Orders orders) {
        this.priceList = orders.getPriceList();
        this.lineItems = orders.getLineItems();
        this.total = orders.getTotal();
        this.totalPpot = orders.getTotalPpot();
        this.totalPdv = orders.getTotalPdv();
    }

    public Payment getPayment() {
        return payment;
    }

    public void setPayment(final Payment payment) {
        this.payment = payment;
    }

    public String getZki() {
        return zki;
    }

    public void setZki(final String zki) {
        this.zki = zki;
    }

    public String getJir() {
        return jir;
    }

    public void setJir(final String jir) {
        this.jir = jir;
    }

    /**
     * Prices and taxes are recalculated first, so the receipt carries current sums when it is
     * paid. The identifier is then set to an empty string, which overwrites any earlier value.
     */
    public void pay(final Cashier cashier, final Payment payment) {
        this.calculatePriceAndTaxes();
        this.cashier = cashier;
        this.payment = payment;
        this.identifier = "";
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }

        // Two receipts are equal only when the inherited order equality holds and their jir values
        // also match.
        if (!super.equals(o)) {
            return false;
        }

        final Receipt receipt = (Receipt) o;

        if (!this.jir.equals(receipt.jir)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same fields that equals compares, so equal receipts get equal hashes. For
        // example, a super hash of 2 and a jir hash of 7 give 31*2+7 = 69.
        int result = super.hashCode();
        result = 31 * result + this.jir.hashCode();
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Receipt{");
        sb.append("id=").append(this.id);
        sb.append(", identifier='").append(this.identifier).append('\'');
        sb.append(", total=").append(this.total);
        sb.append(", totalPdv=").append(this.totalPdv);
        sb.append(", totalPpot=").append(this.totalPpot);
        sb.append(", items=").append(this.lineItems);
        sb.append(", zki='").append(this.zki).append('\'');
        sb.append(", jir='").append(this.jir).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
