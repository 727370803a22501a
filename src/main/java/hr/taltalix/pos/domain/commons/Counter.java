package hr.taltalix.pos.domain.commons;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

/**
 * A named sequence of numbers within a year, such as the numbers of orders or receipts.
 */
@Entity
@Table(name = "COUNTER")
public class Counter extends AbstractPersistentObject {

    public static final String NAME = "NAME";
    public static final String YEAR = "YEAR";
    public static final String VALUE = "VALUE";

    @Basic
    @Column(name = NAME, nullable = false)
    @NotNull
    private String name;

    @Basic
    @Column(name = YEAR, nullable = false)
    @NotNull
    private Integer year;

    /**
     * The last number handed out; 0 before the first.
     */
    @Basic
    @Column(name = VALUE, nullable = false)
    @NotNull
    private Long value = 0L;

    public static Counter create(final String name, final Integer year) {
        final Counter counter = new Counter();
        counter.name = name;
        counter.year = year;
        return counter;
    }

    /**
     * Hands out the next number, formatted as number/year, for example "3/2015".
     */
    public synchronized String next() {
        value++;
        return value + "/" + year;
    }
}
