/*
 * Fluent builder for PaycardOperaGuestFilter: get one from create(), chain the setters, each of
 * which returns the same builder, then call createPaycardOperaGuestFilter.
 */
package hr.taltalix.pos.domain.commons;

public class PaycardOperaGuestFilterBuilder {

    public static PaycardOperaGuestFilterBuilder create() {
        return new PaycardOperaGuestFilterBuilder();
    }

    private Long orderId;
    private Long paymentMethodId;
    private TrackDataStringWrapper trackDataStringWrapper;

    /**
     * Private, so create() is the only way to get an instance.
     */
    private PaycardOperaGuestFilterBuilder() {
    }

    public PaycardOperaGuestFilterBuilder setOrderId(final Long orderId) {
        this.orderId = orderId;
        return this;
    }

    public PaycardOperaGuestFilterBuilder setPaymentMethodId(final Long paymentMethodId) {
        this.paymentMethodId = paymentMethodId;
        return this;
    }

    public PaycardOperaGuestFilterBuilder setTrackDataStringWrapper(final TrackDataStringWrapper trackDataStringWrapper) {
        this.trackDataStringWrapper = trackDataStringWrapper;
        return this;
    }

    /**
     * Fields that were never set stay null in the filter. The builder keeps its values, so
     * repeated calls yield separate filters with equal contents.
     */
    public PaycardOperaGuestFilter createPaycardOperaGuestFilter() {
        return new PaycardOperaGuestFilter(orderId, paymentMethodId, trackDataStringWrapper);
    }

}
