/*
 * Builds order fixtures. The list overload attaches the given line items and then runs the price
 * and tax calculation. The three-argument overload builds on it and then adds a cashier and a
 * price list. clearId nulls the id on the given order.
 */
package hr.taltalix.pos.domain.commons.test;

import hr.taltalix.pos.domain.commons.Cashier;
import hr.taltalix.pos.domain.commons.LineItem;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.PaymentPriceList;

import java.util.List;

public class OrdersDataTest {

    public static Orders newTestOrder(List<LineItem> orderItems) {
        Orders orders = new Orders();
        orders.setId(1L);
        orders.setIdentifier("2");

        orders.setLineItems(orderItems);
        // This runs after setLineItems so the calculation works on the items just attached.
        orders.calculatePriceAndTaxes();
        return orders;
    }

    /**
     * Sets no line items and runs no price calculation, unlike newTestOrder.
     */
    public static Orders newEmptyTestOrder() {
        Orders orders = new Orders();
        orders.setId(2L);
        orders.setIdentifier("3");

        return orders;
    }

    public static Orders clearId(Orders orders) {
        orders.setId(null);
        return orders;
    }


    /**
     * The id 1, identifier 2 and computed totals come from the list overload. Only the price list
     * is taken from paymentPriceList; its payment is not read here.
     */
    public static Orders newTestOrder(Cashier cashierKristijan, PaymentPriceList paymentPriceList, List<LineItem> orderItems) {
        Orders orders = newTestOrder(orderItems);
        orders.setCashier(cashierKristijan);
        orders.setPriceList(paymentPriceList.getPriceList());
        return orders;
    }
}
