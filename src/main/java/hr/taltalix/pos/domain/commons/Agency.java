package hr.taltalix.pos.domain.commons;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A travel agency an organizational unit works with.
 */
@Entity
@Table(name = "AGENCY")
public class Agency extends AbstractNamedObject {
}
