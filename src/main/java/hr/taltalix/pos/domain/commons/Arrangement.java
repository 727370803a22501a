package hr.taltalix.pos.domain.commons;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * An arrangement (board basis) of an organizational unit.
 */
@Entity
@Table(name = "ARRANGEMENT")
public class Arrangement extends AbstractNamedObject {
}
