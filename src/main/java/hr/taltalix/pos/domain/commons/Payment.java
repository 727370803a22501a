/*
 * Base payment method entity holding the identifier, name, fiscal name and identifier,
 * fiscalization flag and type string that all payment kinds share, plus its links to price lists.
 * With TABLE_PER_CLASS inheritance, each subclass such as CashPayment or CardPayment gets its own
 * table holding these inherited columns as well as its own. Subclasses can be built from a loaded
 * Payment through the copy constructor, and equality rests on the unique identifier.
 */
package hr.taltalix.pos.domain.commons;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

@Entity
@Inheritance(strategy = InheritanceType.TABLE_PER_CLASS)
@Table(name = "PAYMENT")
public class Payment implements Serializable, Displayable {

    public static final String ID = "ID";
    public static final String IDENTIFIER = "IDENTIFIER";
    public static final String NAME = "NAME";
    public static final String FISCAL_NAME = "FISCAL_NAME";
    public static final String FISCAL_IDENTIFIER = "FISCAL_IDENTIFIER";
    public static final String FISCALIZATION_REQUIRED = "FISCALIZATION_REQUIRED";
    public static final String PAYMENT_TYPE = "PAYMENT_TYPE";

    /**
     * Generated by the persistence provider on insert; it is null for a new, unsaved payment.
     */
    @Column(name = ID, nullable = false)
    @Id
    @GeneratedValue
    private Long id;

    /**
     * Unique across rows and at least two characters long. equals and hashCode dereference it, so
     * it must be set before either is called, or a NullPointerException follows.
     */
    @Basic
    @Column(name = IDENTIFIER, nullable = false, unique = true)
    @NotNull
    @Size(min = 2)
    private String identifier;

    @Basic
    @Column(name = NAME, nullable = false)
    @NotNull
    @Size(min = 2)
    private String name;

    @Basic
    @Column(name = FISCAL_IDENTIFIER, nullable = false)
    @NotNull
    @Size(min = 1)
    private String fiscalIdentifier;

    @Basic
    @Column(name = FISCAL_NAME, nullable = false)
    @NotNull
    @Size(min = 1)
    private String fiscalName;

    @Basic
    @Column(name = FISCALIZATION_REQUIRED, nullable = false)
    @NotNull
    private Boolean fiscalizationRequired;

    /**
     * Stored type string; the subclasses override getPaymentType, so for them the getter does not
     * return this field.
     */
    @Basic
    @Column(name = PAYMENT_TYPE, nullable = false)
    @NotNull
    private String paymentType;

    /**
     * Inverse side of the PaymentPriceList join, mapped by that class's payment field; the join
     * rows, not this list, hold the foreign keys.
     */
    @OneToMany(mappedBy = "payment")
    private List<PaymentPriceList> paymentPriceLists;

    public Payment() {
        super();
    }

    /**
     * Copies every field, including id, so the new object refers to the same database row.
     * paymentPriceLists is the same List reference, so changes made through either object show in
     * both.
     */
    public Payment(final Payment payment) {
        this.id = payment.id;
        this.identifier = payment.identifier;
        this.name = payment.name;
        this.fiscalIdentifier = payment.fiscalIdentifier;
        this.fiscalName = payment.fiscalName;
        this.fiscalizationRequired = payment.fiscalizationRequired;
        this.paymentType = payment.paymentType;
        this.paymentPriceLists = payment.paymentPriceLists;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getIdentifier() {
        return this.identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFiscalIdentifier() {
        return this.fiscalIdentifier;
    }

    public void setFiscalIdentifier(String fiscalIdentifier) {
        this.fiscalIdentifier = fiscalIdentifier;
    }

    public String getFiscalName() {
        return this.fiscalName;
    }

    public void setFiscalName(String fiscalName) {
        this.fiscalName = fiscalName;
    }

    public Boolean getFiscalizationRequired() {
        return this.fiscalizationRequired;
    }

    public void setFiscalizationRequired(Boolean fiscalizationRequired) {
        this.fiscalizationRequired = fiscalizationRequired;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public List<PaymentPriceList> getPaymentPriceLists() {
        return paymentPriceLists;
    }

    public void setPaymentPriceLists(List<PaymentPriceList> paymentPriceLists) {
        this.paymentPriceLists = paymentPriceLists;
    }

    /**
     * Two payments are equal only when they are of exactly the same class and have equal
     * identifiers, so a CashPayment and a CardPayment with the same identifier are unequal.
     */
    @Override
    public boolean equals(final Object o) {
        boolean equal = true;
        if (this == o) {
            equal = true;
        } else {
            if (o == null || getClass() != o.getClass()) {
                equal = false;
            } else {
                final Payment that = (Payment) o;
                if (!this.identifier.equals(that.identifier)) {
                    equal = false;
                }
            }
        }
        return equal;
    }

    /**
     * Consistent with equals, because both use only the identifier.
     */
    @Override
    public int hashCode() {
        return this.identifier.hashCode();
    }

    @Override
    public String toString() {
        return screenDisplay();
    }

    @Override
    public String screenDisplay() {
        return this.name;
    }

}
