/*
 * Holds an order id, a payment method id and a track data wrapper in final fields that the
 * constructor sets once, and exposes only getters.
 */
package hr.taltalix.pos.domain.commons;

public class PaycardOperaGuestFilter {

    private final Long orderId;
    private final Long paymentMethodId;
    private final TrackDataStringWrapper trackDataStringWrapper;

    /**
     * Any argument may be null; nothing is checked here.
     */
    public PaycardOperaGuestFilter(final Long orderId,
                                   final Long paymentMethodId,
                                   final TrackDataStringWrapper trackDataStringWrapper) {
        this.orderId = orderId;
        this.paymentMethodId = paymentMethodId;
        this.trackDataStringWrapper = trackDataStringWrapper;
    }

    public Long getOrderId() {
        return orderId;
    }

    public Long getPaymentMethodId() {
        return paymentMethodId;
    }

    public TrackDataStringWrapper getTrackDataStringWrapper() {
        return trackDataStringWrapper;
    }

}
