/*
 * Maps the columns that order and receipt line items share. Each field takes its column name from
 * the constants, and the @NotNull fields are checked by bean validation as well as by their
 * nullable = false columns. Only id, quantity and comment have public setters, so subclasses fill
 * the copied product data and the totals through the protected fields.
 */
package hr.taltalix.pos.domain.commons;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * One line of an order or a receipt: a product's data copied at the time it was added, the
 * quantity, and the line's total with the PDV and PPOT it contains.
 */
@MappedSuperclass
public abstract class AbstractItem implements Serializable {

    public static final String ID = "ID";
    public static final String QUANTITY = "QUANTITY";
    public static final String NAME = "NAME";
    public static final String IDENTIFIER = "IDENTIFIER";
    public static final String COST_CENTER_ID = "COST_CENTER_ID";
    public static final String PRICE_MENU_ID = "PRICE_MENU_ID";
    public static final String PRICE = "PRICE";
    public static final String RATE_PDV = "RATE_PDV";
    public static final String RATE_PPOT = "RATE_PPOT";
    public static final String ORDINAL_NUMBER = "ORDINAL_NUMBER";
    public static final String TOTAL = "TOTAL";
    public static final String TOTAL_PDV = "TOTAL_PDV";
    public static final String TOTAL_PPOT = "TOTAL_PPOT";
    public static final String COMMENT = "COMMENT";

    /**
     * Null until the persistence provider generates a value on persist.
     */
    @Column(name = ID, nullable = false)
    @Id
    @GeneratedValue
    protected Long id;

    /**
     * A Double, so fractional quantities such as 0.5 can be stored.
     */
    @Basic
    @Column(name = QUANTITY, nullable = false)
    @NotNull
    protected Double quantity;

    @Basic
    @Column(name = NAME, nullable = false)
    @NotNull
    @Size(min = 2)
    protected String name;

    @Basic
    @Column(name = IDENTIFIER, nullable = false)
    @NotNull
    protected String identifier;

    /**
     * Plain id columns rather than relations, so these values are copied when the item is created
     * and don't follow later changes to the cost center or price menu.
     */
    @Basic
    @Column(name = COST_CENTER_ID, nullable = false)
    @NotNull
    protected Long costCenterId;

    @Basic
    @Column(name = PRICE_MENU_ID, nullable = false)
    @NotNull
    protected Long priceMenuId;

    @Basic
    @Column(name = PRICE, nullable = false)
    @NotNull
    protected BigDecimal price;

    @Basic
    @Column(name = RATE_PDV, nullable = false)
    @NotNull
    protected BigDecimal ratePdv;

    @Basic
    @Column(name = RATE_PPOT, nullable = false)
    @NotNull
    protected BigDecimal ratePpot;

    /**
     * The only data column that may be null, so an item can be stored before it is given a
     * position.
     */
    @Basic
    @Column(name = ORDINAL_NUMBER)
    protected Integer ordinalNumber;

    @Basic
    @Column(name = TOTAL, nullable = false)
    protected BigDecimal total;

    @Basic
    @Column(name = TOTAL_PDV, nullable = false)
    protected BigDecimal totalPdv;

    @Basic
    @Column(name = TOTAL_PPOT, nullable = false)
    protected BigDecimal totalPpot;

    /**
     * Null when the item has no comment.
     */
    @Basic
    @Column(name = COMMENT)
    protected String comment;

    public Long getId() {
        return id;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public Double getQuantity() {
        return quantity;
    }

    /**
     * The totals keep their values; call calculatePriceAndTaxes afterwards.
     */
    public void setQuantity(final Double quantity) {
        this.quantity = quantity;
    }

    public String getName() {
        return name;
    }

    public String getIdentifier() {
        return identifier;
    }

    public BigDecimal getPrice() {
        return price;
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

    public String getComment() {
        return comment;
    }

    public void setComment(final String comment) {
        this.comment = comment;
    }

    @Override
    public String toString() {
        // Null fields are appended as the text null, so an item with no comment prints
        // comment='null'.
        final StringBuilder sb = new StringBuilder("Item{");
        sb.append("id=").append(id);
        sb.append(", identifier='").append(identifier).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", quantity=").append(quantity);
        sb.append(", price=").append(price);
        sb.append(", total=").append(total);
        sb.append(", comment='").append(comment).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
