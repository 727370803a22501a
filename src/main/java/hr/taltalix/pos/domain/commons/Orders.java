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

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Orders{");
        sb.append("id=").append(this.id);
        sb.append(", identifier='").append(this.identifier).append('\'');
        sb.append(", tableNumber=").append(this.tableNumber);
        sb.append(", total=").append(this.total);
        sb.append(", totalPdv=").append(this.totalPdv);
        sb.append(", totalPpot=").append(this.totalPpot);
        sb.append(", items=").append(this.lineItems);
        sb.append('}');
        return sb.toString();
    }
}
