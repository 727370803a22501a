package hr.taltalix.pos.domain.commons;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * A comment that can be put on an order item, such as "Hot".
 */
@Entity
@Table(name = "COMMENT")
public class Comment extends AbstractPersistentObject {

    public static final String VALUE = "VALUE";

    @Basic
    @Column(name = VALUE, nullable = false)
    @NotNull
    @Size(min = 1, max = 200)
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(final String value) {
        this.value = value;
    }

    /**
     * The value is what lists show.
     */
    @Override
    public String toString() {
        return value;
    }
}
