package hr.taltalix.pos.domain.commons.test;

import com.google.common.collect.Lists;

import hr.taltalix.pos.domain.commons.Cashier;

import java.util.List;

public class CashierDataTest {
    /**
     * The list order is identifiers 111, 112, 113; each cashier is newly built, so list elements
     * are not the objects returned by separate factory calls.
     */
    public static List<Cashier> newTestCashiers() {
        List<Cashier> konobari = Lists.newArrayList();

        Cashier cashier1 = newCashierKristijan();
        Cashier cashier2 = newCashierGoran();
        Cashier cashier3 = newCashierSilena();

        konobari.add(cashier1);
        konobari.add(cashier2);
        konobari.add(cashier3);
        return konobari;
    }

    /**
     * The password equals the identifier in each cashier factory, and the pins differ only in
     * their last two digits.
     */
    public static Cashier newCashierKristijan() {
        Cashier cashier1 = new Cashier();
        cashier1.setName("Marko Horvat");
        cashier1.setIdentifier("111");
        cashier1.setPassword("111");
        cashier1.setPin("12345678911");
        return cashier1;
    }

    public static Cashier newCashierSilena() {
        Cashier cashier3 = new Cashier();
        cashier3.setName("Ana Babić");
        cashier3.setIdentifier("113");
        cashier3.setPassword("113");
        cashier3.setPin("12345678912");
        return cashier3;
    }

    public static Cashier newCashierGoran() {
        Cashier cashier2 = new Cashier();
        cashier2.setName("Ivan Kovač");
        cashier2.setIdentifier("112");
        cashier2.setPassword("112");
        cashier2.setPin("12345678913");
        return cashier2;
    }
}
