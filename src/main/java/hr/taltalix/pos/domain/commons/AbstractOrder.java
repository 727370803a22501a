/*
 * Holds what an open order and a receipt share and keeps the order's totals equal to the sum of
 * its line items. The totals start at zero and are refreshed only when calculatePriceAndTaxes
 * runs, so code that adds, removes or changes items must call it before it reads or persists the
 * totals. Equality and hashing depend only on the concrete class and the identifier.
 */
package hr.taltalix.pos.domain.commons;

import hr.taltalix.pos.domain.commons.value.Money;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;
import javax.persistence.OneToMany;
import javax.validation.constraints.NotNull;

/**
 * What an open order and a paid receipt share: the identifier, the price list, the line items and
 * the totals computed from them.
 */
@MappedSuperclass
public abstract class AbstractOrder implements Serializable {

    public static final String ID = "ID";
    public static final String IDENTIFIER = "IDENTIFIER";
    public static final String TOTAL = "TOTAL";
    public static final String TOTAL_PDV = "TOTAL_PDV";
    public static final String TOTAL_PPOT = "TOTAL_PPOT";

    @Column(name = ID, nullable = false)
    @Id
    @GeneratedValue
    protected Long id;

    @Basic
    @Column(name = IDENTIFIER, nullable = false)
    @NotNull
    protected String identifier;

    @ManyToOne
    protected PriceList priceList;

    /**
     * Starts as an empty list so that a new order can be totalled at once. setLineItems replaces
     * the reference, and passing null makes calculatePriceAndTaxes throw a NullPointerException in
     * its loop.
     */
    @OneToMany
    protected List<LineItem> lineItems = new ArrayList<LineItem>();

    /**
     * Starting at zero lets a new order satisfy the nullable = false columns before any
     * calculation.
     */
    @Basic
    @Column(name = TOTAL, nullable = false)
    protected BigDecimal total = BigDecimal.ZERO;

    @Basic
    @Column(name = TOTAL_PDV, nullable = false)
    protected BigDecimal totalPdv = BigDecimal.ZERO;

    @Basic
    @Column(name = TOTAL_PPOT, nullable = false)
    protected BigDecimal totalPpot = BigDecimal.ZERO;

    @ManyToOne
    protected Cashier cashier;

    /**
     * The totals are the sums of the line items' own totals, as each item holds them. A cancelled
     * item, whose totals are negative, therefore lowers the order's totals.
     */
    public void calculatePriceAndTaxes() {
        Money sum = Money.ZERO;
        Money sumPdv = Money.ZERO;
        Money sumPpot = Money.ZERO;
        // Example: item totals 10.00 and -2.50 give a total of 7.50. An order with no items gets
        // the amounts of Money.ZERO.
        for (final LineItem lineItem : lineItems) {
            sum = sum.add(Money.hrk(lineItem.getTotal()));
            sumPdv = sumPdv.add(Money.hrk(lineItem.getTotalPdv()));
            sumPpot = sumPpot.add(Money.hrk(lineItem.getTotalPpot()));
        }
        // The fields are assigned only after every item has been summed, so total, totalPdv and
        // totalPpot always come from the same pass over the list.
        total = sum.getAmount();
        totalPdv = sumPdv.getAmount();
        totalPpot = sumPpot.getAmount();
    }

    public Long getId() {
        return id;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(final String identifier) {
        this.identifier = identifier;
    }

    public PriceList getPriceList() {
        return priceList;
    }

    public void setPriceList(final PriceList priceList) {
        this.priceList = priceList;
    }

    public List<LineItem> getLineItems() {
        return lineItems;
    }

    public void setLineItems(final List<LineItem> lineItems) {
        this.lineItems = lineItems;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public BigDecimal getTotalPdv() {
        return totalPdv;
    }

    public BigDecimal getTotalPpot() {
        return totalPpot;
    }

    public Cashier getCashier() {
        return cashier;
    }

    public void setCashier(final Cashier cashier) {
        this.cashier = cashier;
    }

    /**
     * Orders of the same class are equal when their identifiers are; the identifier must be set
     * before comparing or hashing.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass() means that instances of two different subclasses are never equal,
        // even when their identifiers match.
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }
        // A null identifier on this order throws a NullPointerException here.
        return this.identifier.equals(((AbstractOrder) o).identifier);
    }

    @Override
    public int hashCode() {
        // Matches equals. If the identifier changes while the order is in a hash-based set or map,
        // the order can no longer be found there.
        return this.identifier.hashCode();
    }
}
