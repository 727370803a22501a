/*
 * Supplies the generated id and last-change timestamp that the entities extending it inherit. The
 * id stays null until the entity is persisted. Nothing here sets lastUpdate, so it holds whatever
 * the caller last passed to setLastUpdate, or null.
 */
package hr.taltalix.pos.domain.commons;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Base of the entities that carry only a generated id and the time of their last change.
 */
@MappedSuperclass
public abstract class AbstractPersistentObject implements Serializable {

    public static final String ID = "ID";
    public static final String LAST_UPDATE = "LAST_UPDATE";

    @Column(name = ID, nullable = false)
    @Id
    @GeneratedValue
    protected Long id;

    /**
     * Stored with both date and time (TIMESTAMP). The column is nullable, so an entity that was
     * never given a time can still be stored.
     */
    @Basic
    @Column(name = LAST_UPDATE)
    @Temporal(TemporalType.TIMESTAMP)
    protected Date lastUpdate;

    public Long getId() {
        return id;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public void setLastUpdate(final Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}
