/*
 * Card payment method stored in its own CARD_PAYMENT table. It adds a card number, the holder's
 * name, an organization unit, an expiry timestamp and an optional customer to the fields inherited
 * from Payment. The copy constructor turns a generic Payment into a card payment, and
 * getPaymentType reports the CARD enum name.
 */
package hr.taltalix.pos.domain.commons;

import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.hibernate.validator.constraints.NotEmpty;

@DiscriminatorValue("CARD")
@Entity
@Table(name = "CARD_PAYMENT")
public class CardPayment extends Payment {

    public static final String CARD_NUMBER = "CARD_NUMBER";
    public static final String NAME_SURNAME = "NAME_SURNAME";
    public static final String ORGANIZATION_UNIT_ID = "ORGANIZATION_UNIT_ID";
    public static final String VALID_UNTIL = "VALID_UNITL";

    @Basic
    @Column(name = CARD_NUMBER, nullable = false)
    @Size(min = 10)
    @NotEmpty
    private String cardNumber;

    @Basic
    @Column(name = NAME_SURNAME, nullable = false)
    @Size(min = 2)
    @NotEmpty
    private String nameSurname;

    @Basic
    @Column(name = ORGANIZATION_UNIT_ID, nullable = false)
    @NotNull
    private Long organizationUnitId;

    /**
     * Stored as a full timestamp, date and time, not a date alone.
     */
    @Basic
    @Column(name = VALID_UNTIL, nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    @NotNull
    private Date validUntil;

    @Basic
    @Column(name = "CUSTOMER_ID")
    private Long customerId;

    public CardPayment() {
        super();
    }

    /**
     * Copies every inherited field, id included; the card-specific fields start out null and must
     * be set before validation passes.
     */
    public CardPayment(final Payment payment) {
        super(payment);
    }

    public Long getOrganizationUnitId() {
        return this.organizationUnitId;
    }

    public void setOrganizationUnitId(final Long organizationUnitId) {
        this.organizationUnitId = organizationUnitId;
    }

    public String getNameSurname() {
        return this.nameSurname;
    }

    public void setNameSurname(final String nameSurname) {
        this.nameSurname = nameSurname;
    }

    public Date getValidUntil() {
        return this.validUntil;
    }

    public void setValidUntil(final Date validUntil) {
        this.validUntil = validUntil;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    /**
     * Ignores the inherited paymentType field and always answers "CARD", so the reported type
     * follows the Java class.
     */
    @Override
    public String getPaymentType() {
        return PaymentType.CARD.name();
    }

}
