/*
 * Checks how line items add up into order and receipt totals, and which fields decide equality of
 * orders, receipts and payments. A helper builds each item with its quantity and taxes already
 * calculated. Test-data factories then wrap the items in an order and build a receipt over that
 * order.
 */
package hr.taltalix.pos.domain.commons;

import hr.taltalix.pos.domain.commons.test.OrdersDataTest;
import hr.taltalix.pos.domain.commons.test.PaymentDataTest;
import hr.taltalix.pos.domain.commons.test.ProductDataTest;
import hr.taltalix.pos.domain.commons.test.ReceiptDataTest;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.Test;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.not;

/**
 * Job 25 and the rules the jobs rest on: order totals, equality.
 */
public class OrdersTest {

    /**
     * The quantity is set before calculatePriceAndTaxes so that the computed totals use it.
     */
    private static LineItem item(Product product, double quantity) {
        LineItem item = new LineItem(product);
        item.setQuantity(quantity);
        item.calculatePriceAndTaxes();
        return item;
    }

    @Test
    public void orderTotalsAreTheSumsOfItsItemsWithACancelledOneSubtracted() {
        LineItem beers = item(ProductDataTest.newPivo(null), 2);
        LineItem coffee = item(ProductDataTest.newKava(null), 1);
        LineItem juice = item(ProductDataTest.newSok(), 1);
        // The juice is cancelled before the order is built, so the order's totals see it as
        // cancelled.
        juice.cancel();
        // 26.00 holds 23% PDV and 3% PPOT: 26 × 23 / 126 = 4.746 gives 4.75, 26 × 3 / 126 gives 0.62.
        assertThat(beers.getTotalPdv(), equalTo(new BigDecimal("4.75")));
        assertThat(beers.getTotalPpot(), equalTo(new BigDecimal("0.62")));

        Orders order = OrdersDataTest.newTestOrder(Arrays.asList(beers, coffee, juice));
        // 23.00 is below the beers' 26.00 alone, so the cancelled juice lowers the sum rather than
        // simply being left out.
        assertThat(order.getTotal(), equalTo(new BigDecimal("23.00")));
        assertThat(order.getTotalPdv(), equalTo(new BigDecimal("3.09")));
        assertThat(order.getTotalPpot(), equalTo(new BigDecimal("0.69")));

        // A receipt made over an existing order must report the same three totals as that order.
        Receipt receipt = ReceiptDataTest.newTestReceiptExistingOrder(order);
        assertThat(receipt.getTotal(), equalTo(order.getTotal()));
        assertThat(receipt.getTotalPdv(), equalTo(order.getTotalPdv()));
        assertThat(receipt.getTotalPpot(), equalTo(order.getTotalPpot()));
    }

    @Test
    public void equalityFollowsTheBusinessKeys() {
        Orders order = OrdersDataTest.newEmptyTestOrder();
        // Two fresh empty orders compare equal once one has its id cleared, so the id takes no
        // part in equality.
        assertThat(order, equalTo(OrdersDataTest.clearId(OrdersDataTest.newEmptyTestOrder())));
        assertThat(order, not(equalTo(OrdersDataTest.newTestOrder(Arrays.<LineItem>asList()))));

        Receipt receipt = ReceiptDataTest.newTestReceiptExistingOrder(order);
        Receipt sameJir = ReceiptDataTest.newTestReceiptExistingOrder(order);
        Receipt otherJir = ReceiptDataTest.newTestReceiptExistingOrder(order);
        otherJir.setJir("another");
        assertThat(receipt, equalTo(sameJir));
        assertThat(receipt.hashCode(), equalTo(sameJir.hashCode()));
        assertThat(receipt, not(equalTo(otherJir)));

        Payment cash = PaymentDataTest.newCash();
        assertThat(new CashPayment(cash), equalTo(new CashPayment(cash)));
        // Card and cash payments wrapping the same Payment differ, so the payment type counts
        // towards equality.
        assertThat(new CashPayment(cash), not(equalTo((Payment) new CardPayment(cash))));
    }
}
