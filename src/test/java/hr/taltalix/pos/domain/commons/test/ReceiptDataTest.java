/*
 * Creates a Receipt fixture for a given order with a fixed id, identifier and two fixed codes, and
 * can strip the id from it.
 */
package hr.taltalix.pos.domain.commons.test;

import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.Receipt;

public class ReceiptDataTest {
    
    public static Receipt newTestReceiptExistingOrder(Orders testOrder) {
        Receipt receipt = new Receipt(testOrder);
        receipt.setId(35L);
        receipt.setIdentifier("111");
        receipt.setJir("2cf55235-9470-4b5c-a539-463f52b109d2");
        receipt.setZki("d806d4be592303b857ea59e0db6e373d");
        return receipt;
    }
    
    /**
     * Changes the given instance itself and returns it, not a copy.
     */
    public static Receipt clearId(Receipt testReceipt) {
        testReceipt.setId(null);
        return testReceipt;
    }


}
