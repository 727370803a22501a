package hr.taltalix.pos.domain.commons;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * An open order: its line items, totals and the table it is served at.
 */
@Entity
@Table(name = "ORDERS")
public class Orders extends AbstractOrder {

    public static final String TABLE_NUMBER = "TABLE_NUMBER";

    @Basic
    @Column(name = TABLE_NUMBER)
    private Long tableNumber;

    public Long getTableNumber() {
        return tableNumber;
    }

    public void setTableNumber(final Long tableNumber) {
        this.tableNumber = tableNumber;
    }
}
