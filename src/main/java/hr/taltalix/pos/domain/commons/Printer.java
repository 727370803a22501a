package hr.taltalix.pos.domain.commons;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

/**
 * A printer of the server that a cashier can select for the POS.
 */
@Entity
@Table(name = "PRINTER")
public class Printer extends AbstractPersistentObject {

    public static final String NAME = "NAME";

    @Basic
    @Column(name = NAME, nullable = false, unique = true)
    @NotNull
    private String name;

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    /**
     * The name is what lists show.
     */
    @Override
    public String toString() {
        return name;
    }
}
