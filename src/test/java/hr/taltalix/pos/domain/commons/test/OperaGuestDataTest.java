/*
 * Builds two opera guest fixtures that differ in id, guest name, room number, order id, payment
 * method id and additional information bytes. clearId resets both id and last update on the given
 * object.
 */
package hr.taltalix.pos.domain.commons.test;

import hr.taltalix.pos.domain.commons.OperaGuest;

import java.util.Date;

public class OperaGuestDataTest {

    public static OperaGuest newOperaGuestKristijan() {
        OperaGuest operaGuest = new OperaGuest();

        operaGuest.setId(1L);
        operaGuest.setLastUpdate(new Date());
        operaGuest.setGuestName("Marko Horvat");
        operaGuest.setRoomNumber("1101");
        operaGuest.setOrderId(2L);
        operaGuest.setPaymentMethodId(10L);
        // The setter takes a boxed Byte array, not a primitive byte array.
        operaGuest.setAdditionalInformation(new Byte[]{0,0,0,0});

        return operaGuest;

    }

    public static OperaGuest newOperaGuestGoran() {
        OperaGuest operaGuest = new OperaGuest();

        operaGuest.setId(2L);
        operaGuest.setLastUpdate(new Date());
        operaGuest.setGuestName("Ivan Kovač");
        operaGuest.setRoomNumber("0010");
        operaGuest.setOrderId(3L);
        operaGuest.setPaymentMethodId(12L);
        operaGuest.setAdditionalInformation(new Byte[]{0,0,1,1});

        return operaGuest;
    }

    /**
     * Unlike the other clearId helpers, this one also nulls last update.
     */
    public static OperaGuest clearId(OperaGuest operaGuest) {
        operaGuest.setId(null);
        operaGuest.setLastUpdate(null);
        return operaGuest;
    }
}
