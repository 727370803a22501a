/*
 * Immutable event carrying a single order; the private constructor means instances come only from
 * newOrderChangedEvent.
 */
package hr.taltalix.post.androidclient.ui.order;

import hr.taltalix.pos.domain.commons.Orders;

public class OrderChangedEvent {

    private final Orders order;

    private OrderChangedEvent(Orders order) {
        this.order = order;
    }

    public static OrderChangedEvent newOrderChangedEvent(Orders order) {
        return new OrderChangedEvent(order);
    }

    public Orders getOrder() {
        return order;
    }
}
