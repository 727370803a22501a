/*
 * Builds payment fixtures, one for each payment type constant it uses: cash, card, guest, agency,
 * address and opera. Each sets an identifier, name, fiscal identifier and fiscal name, a
 * fiscalization flag and the type name. Only cash sets fiscalization to true. newTestPayments
 * returns only the cash and card payments.
 */
package hr.taltalix.pos.domain.commons.test;

import com.google.common.collect.Lists;

import hr.taltalix.pos.domain.commons.Payment;
import hr.taltalix.pos.domain.commons.PaymentType;

import java.util.List;

public class PaymentDataTest {

    public static List<Payment> newTestPayments() {
        // The guest, agency, address and opera payments are built only when a test asks for them.
        List<Payment> opisiPlacanja = Lists.newArrayList();

        opisiPlacanja.add(newCash());
        opisiPlacanja.add(newCard());

        return opisiPlacanja;
    }

    public static Payment newCash() {
        Payment cashPayment = new Payment();

        cashPayment.setIdentifier("01");
        cashPayment.setName("Gotovina");
        cashPayment.setFiscalIdentifier("G");
        cashPayment.setFiscalName("G");
        // This is the only fixture here with fiscalization required set to true.
        cashPayment.setFiscalizationRequired(true);
        // The payment type is stored as the enum constant's name string, not as the enum value.
        cashPayment.setPaymentType(PaymentType.CASH.name());

        return cashPayment;
    }

    public static Payment newCard() {
        Payment cardPayment = new Payment();

        cardPayment.setIdentifier("04");
        cardPayment.setName("Kartica");
        cardPayment.setFiscalIdentifier("K");
        cardPayment.setFiscalName("K");
        // Card is not marked for fiscalization, so only cash exercises the path that needs it.
        cardPayment.setFiscalizationRequired(false);
        cardPayment.setPaymentType(PaymentType.CARD.name());

        return cardPayment;
    }

    public static Payment newGuest() {
        Payment guestPayment = new Payment();

        guestPayment.setIdentifier("03");
        guestPayment.setName("Guest");
        guestPayment.setFiscalIdentifier("R");
        guestPayment.setFiscalName("R");
        guestPayment.setFiscalizationRequired(false);
        guestPayment.setPaymentType(PaymentType.GUEST.name());

        return guestPayment;
    }

    public static Payment newAgency() {
        Payment agencyPayment = new Payment();

        agencyPayment.setIdentifier("06");
        agencyPayment.setName("Agency");
        agencyPayment.setFiscalIdentifier("A");
        agencyPayment.setFiscalName("A");
        agencyPayment.setFiscalizationRequired(false);
        agencyPayment.setPaymentType(PaymentType.AGENCY.name());

        return agencyPayment;
    }

    public static Payment newAddress() {
        Payment payment = new Payment();

        payment.setIdentifier("09");
        payment.setName("Address");
        payment.setFiscalIdentifier("D");
        payment.setFiscalName("D");
        payment.setFiscalizationRequired(false);
        payment.setPaymentType(PaymentType.ADDRESS.name());

        return payment;
    }

    /**
     * Shares identifier 09 with newAddress. The two differ in name, fiscal identifier and payment
     * type.
     */
    public static Payment newOpera() {
        Payment payment = new Payment();

        payment.setIdentifier("09");
        payment.setName("Opera");
        payment.setFiscalIdentifier("O");
        payment.setFiscalName("O");
        payment.setFiscalizationRequired(false);
        payment.setPaymentType(PaymentType.OPERA.name());

        return payment;
    }
}
