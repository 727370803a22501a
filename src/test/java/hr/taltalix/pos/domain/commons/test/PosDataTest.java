/*
 * Builds one register fixture with id 1, a fixed owner pin and ordinal number 1. Its current,
 * opening and closing dates come from three static dates.
 */
package hr.taltalix.pos.domain.commons.test;

import hr.taltalix.pos.domain.commons.Register;

import java.util.Date;

public class PosDataTest {
    /**
     * The deprecated Date constructor takes years counted from 1900 and a zero-based month, hence
     * the subtraction. All three dates have the same value.
     */
    private static Date trenutniDatum = new Date(2013 - 1900, 2, 1);
    private static Date pocetniDatum = new Date(2013 - 1900, 2, 1);
    private static Date krajnjiDatum = new Date(2013 - 1900, 2, 1);

    public static Register createKasa() {
        Register register = new Register();

        register.setId(1L);
        register.setCurrentPosDate(trenutniDatum);
        register.setOwnerPin("94114100359");
        register.setOrdinalNumber(1);
        register.setOpeningDate(pocetniDatum);
        register.setClosingDate(krajnjiDatum);

        return register;
    }
}
