/*
 * Builds two arrangement fixtures with ids 1 and 3 and identifiers 22 and 24, each stamped with
 * the current time when it is called.
 */
package hr.taltalix.pos.domain.commons.test;

import hr.taltalix.pos.domain.commons.Arrangement;

import java.util.Date;

public class ArrangementDataTest {

    public static Arrangement newArrangement1() {
        Arrangement arrangement = new Arrangement();

        arrangement.setId(1L);
        arrangement.setIdentifier("22");
        arrangement.setName("Room arrangment 1");
        arrangement.setLastUpdate(new Date());

        return arrangement;
    }

    public static Arrangement newArrangement2() {
        Arrangement arrangement = new Arrangement();

        arrangement.setId(3L);
        arrangement.setIdentifier("24");
        arrangement.setName("Room arrangment 2");
        arrangement.setLastUpdate(new Date());

        return arrangement;
    }

}
