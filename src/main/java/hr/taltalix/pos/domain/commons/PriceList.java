/*
 * Named price list entity with a unique identifier, reached from payments through PaymentPriceList
 * rows. Its paymentPriceLists collection is the inverse side of that join.
 */
package hr.taltalix.pos.domain.commons;

import java.util.List;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

@Entity
@Table(name = "PRICE_LIST")
public class PriceList extends AbstractPersistentObject {

    public static final String PRICE_LIST_ID = "PRICE_LIST_ID";
    public static final String ORDERS_ID = "ORDERS_ID";
    public static final String RECEIPTS_ID = "RECEIPTS_ID";
    public static final String IDENTIFIER = "IDENTIFIER";
    public static final String NAME = "NAME";

    /**
     * Unique, non-null and at least two characters long, like Payment's identifier.
     */
    @Basic
    @Column(name = IDENTIFIER, nullable = false, unique = true)
    @NotNull
    @Size(min = 2)
    private String identifier;

    @Basic
    @Column(name = NAME, nullable = false)
    @NotNull
    @Size(min = 2)
    private String name;

    /**
     * Mapped by PaymentPriceList.priceList, so adding to this list alone creates no join rows; the
     * PaymentPriceList entity itself has to be saved.
     */
    @OneToMany(mappedBy = "priceList")
    private List<PaymentPriceList> paymentPriceLists;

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

    public List<PaymentPriceList> getPaymentPriceLists() {
        return paymentPriceLists;
    }

    public void setPaymentPriceLists(final List<PaymentPriceList> paymentPriceLists) {
        this.paymentPriceLists = paymentPriceLists;
    }

    /**
     * Shows only the name, so the string form is null until a name is set.
     */
    @Override
    public String toString() {
        return this.name;
    }

}
