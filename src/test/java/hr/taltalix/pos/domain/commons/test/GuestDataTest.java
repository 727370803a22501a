/*
 * Builds four guest fixtures with ids 2 through 5, each with a name, a surname and the current
 * time.
 */
package hr.taltalix.pos.domain.commons.test;

import hr.taltalix.pos.domain.commons.Guest;

import java.util.Date;

public class GuestDataTest {
    /**
     * Method names and the names stored in the guests do not match, so tests should compare
     * against the fields set here.
     */
    public static Guest newGuestKristijan() {
        Guest guest = new Guest();

        guest.setId(2L);
        guest.setName("Marko");
        guest.setSurname("Horvat");
        guest.setLastUpdate(new Date());

        return guest;
    }

    public static Guest newGuestDaniel() {
        Guest guest = new Guest();

        guest.setId(3L);
        guest.setName("Luka");
        guest.setSurname("Novak");
        guest.setLastUpdate(new Date());

        return guest;
    }

    public static Guest newGuestGoran() {
        Guest guest = new Guest();

        guest.setId(4L);
        guest.setName("Ivan");
        guest.setSurname("Kovač");
        guest.setLastUpdate(new Date());

        return guest;
    }


    public static Guest newGuestSilena() {
        Guest guest = new Guest();

        guest.setId(5L);
        guest.setName("Ana");
        guest.setSurname("Babić");
        guest.setLastUpdate(new Date());

        return guest;
    }
}
