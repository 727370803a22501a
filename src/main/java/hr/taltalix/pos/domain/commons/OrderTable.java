package hr.taltalix.pos.domain.commons;

/**
 * The table an order is put to.
 */
public class OrderTable {

    private Long number;

    public Long getNumber() {
        return number;
    }

    public void setNumber(final Long number) {
        this.number = number;
    }
}
