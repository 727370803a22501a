/*
 * Pairs a given price list with a given payment in a new PaymentPriceList. Both arguments are
 * stored as given, without copying or checks.
 */
package hr.taltalix.pos.domain.commons.test;

import hr.taltalix.pos.domain.commons.Payment;
import hr.taltalix.pos.domain.commons.PaymentPriceList;
import hr.taltalix.pos.domain.commons.PriceList;

public class PaymentPriceListDataTest {
    public static PaymentPriceList newPaymentPriceList(PriceList priceList, Payment payment) {
        PaymentPriceList paymentPriceList = new PaymentPriceList();
        paymentPriceList.setPayments(payment);
        paymentPriceList.setPriceList(priceList);
        return paymentPriceList;
    }
}
