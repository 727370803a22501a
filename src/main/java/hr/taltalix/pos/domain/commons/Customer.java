package hr.taltalix.pos.domain.commons;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A customer a payment can be booked to.
 */
@Entity
@Table(name = "CUSTOMER")
public class Customer extends AbstractNamedObject {
}
