/*
 * Builds cashier fixtures that set only name, identifier, password and pin, and never set an id.
 * newTestCashiers collects all three into one new mutable list.
 */
package hr.taltalix.pos.domain.commons.test;

import com.google.common.collect.Lists;

import hr.taltalix.pos.domain.commons.Cashier;

import java.util.List;

public class CashierDataTest {
    /**
     * The list is in identifier order 111, 112, 113, because the middle call returns the cashier
     * whose identifier is 112.
     */
    public static List<Cashier> newTestCashiers() {
        return Lists.newArrayList(newCashierKristijan(), newCashierGoran(), newCashierSilena());
    }

    /**
     * In each cashier fixture the password is the same string as the identifier.
     */
    public static Cashier newCashierKristijan() {
        Cashier cashier = new Cashier();
        cashier.setName("Marko Horvat");
        cashier.setIdentifier("111");
        cashier.setPassword("111");
        cashier.setPin("12345678911");
        return cashier;
    }

    public static Cashier newCashierSilena() {
        Cashier cashier = new Cashier();
        cashier.setName("Ana Babić");
        cashier.setIdentifier("113");
        cashier.setPassword("113");
        cashier.setPin("12345678912");
        return cashier;
    }

    public static Cashier newCashierGoran() {
        Cashier cashier = new Cashier();
        cashier.setName("Ivan Kovač");
        cashier.setIdentifier("112");
        cashier.setPassword("112");
        cashier.setPin("12345678913");
        return cashier;
    }
}
