/*
 * Creates two counters through Counter.create. They differ only in name and share the same numeric
 * argument.
 */
package hr.taltalix.pos.domain.commons.test;

import hr.taltalix.pos.domain.commons.Counter;

public class CounterDataTest {

    public static Counter newOrderCounter() {
        return Counter.create("ORDER_COUNTER", 2015);
    }

    public static Counter newReceiptCounter() {
        return Counter.create("RECEIPT_COUNTER", 2015);
    }
}
