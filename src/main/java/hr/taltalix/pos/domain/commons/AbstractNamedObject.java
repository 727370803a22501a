package hr.taltalix.pos.domain.commons;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * An entity known by an identifier and shown by its name, such as a customer or an agency.
 */
@MappedSuperclass
public abstract class AbstractNamedObject extends AbstractPersistentObject implements Displayable {

    public static final String IDENTIFIER = "IDENTIFIER";
    public static final String NAME = "NAME";

    @Basic
    @Column(name = IDENTIFIER, nullable = false)
    @NotNull
    private String identifier;

    @Basic
    @Column(name = NAME, nullable = false)
    @NotNull
    @Size(min = 2)
    private String name;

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

    /**
     * The name is what lists show.
     */
    @Override
    public String screenDisplay() {
        return name;
    }

    @Override
    public String toString() {
        return screenDisplay();
    }
}
