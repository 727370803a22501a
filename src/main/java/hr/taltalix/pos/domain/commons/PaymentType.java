/*
 * Payment kinds whose names the payment subclasses return from getPaymentType.
 */
package hr.taltalix.pos.domain.commons;

public enum PaymentType {
    CASH, CARD, GUEST, AGENCY, OPERA, ADDRESS
}
