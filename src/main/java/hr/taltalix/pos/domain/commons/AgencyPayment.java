package hr.taltalix.pos.domain.commons;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

/**
 * Payment charged to a travel agency of an organizational unit, under one of its arrangements; rows carry the discriminator "AGENCY".
 */
@DiscriminatorValue("AGENCY")
@Entity
@Table(name = "AGENCY_PAYMENT")
public class AgencyPayment extends Payment {

    public static final String ORGANIZATION_UNIT_ID = "ORGANIZATION_UNIT_ID";
    public static final String AGENCY_ID = "AGENCY_ID";
    public static final String ARRANGEMENT_ID = "ARRANGEMENT_ID";

    @Basic
    @Column(name = ORGANIZATION_UNIT_ID, nullable = false)
    @NotNull
    private Long organizationUnitId;

    @Basic
    @Column(name = AGENCY_ID)
    private Long agencyId;

    @Basic
    @Column(name = ARRANGEMENT_ID)
    private Long arrangementId;

    public AgencyPayment() {
        super();
    }

    /**
     * Copies only the shared Payment fields; the ids start null.
     */
    public AgencyPayment(final Payment payment) {
        super(payment);
    }

    public Long getOrganizationUnitId() {
        return organizationUnitId;
    }

    public void setOrganizationUnitId(Long organizationUnitId) {
        this.organizationUnitId = organizationUnitId;
    }

    public Long getAgencyId() {
        return agencyId;
    }

    public void setAgencyId(Long agencyId) {
        this.agencyId = agencyId;
    }

    public Long getArrangementId() {
        return arrangementId;
    }

    public void setArrangementId(Long arrangementId) {
        this.arrangementId = arrangementId;
    }

    /**
     * Always "AGENCY", ignoring the stored paymentType field.
     */
    @Override
    public String getPaymentType() {
        return PaymentType.AGENCY.name();
    }

}
