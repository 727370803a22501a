/*
 * Builds two distinct address fixtures with ids 2 and 3, each stamped with the current time.
 * clearId nulls the id on the given address and hands back the same instance.
 */
package hr.taltalix.pos.domain.commons.test;

import hr.taltalix.pos.domain.commons.Address;

import java.util.Date;

public class AddressDataTest {

    public static Address newAddress1() {
        Address address = new Address();

        address.setId(2L);
        address.setName("GlaxoSmithKline Export Limited");
        address.setStreetName("Primjerna ulica 12");
        address.setLastUpdate(new Date());

        return address;
    }

    public static Address newAddress2() {
        Address address = new Address();

        address.setId(3L);
        address.setName("T. JURIĆ 1");
        address.setStreetName("Restoran Marina 1");
        address.setLastUpdate(new Date());

        return address;
    }

    /**
     * This changes the caller's object instead of making a copy.
     */
    public static Address clearId(Address address) {
        address.setId(null);
        return address;
    }
}
