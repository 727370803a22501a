/*
 * Collects a guest name, room number, order id and payment-method id through chained setters.
 * create() copies them onto a new OperaGuest.
 */
package hr.taltalix.pos.domain.commons.builder;

import hr.taltalix.pos.domain.commons.OperaGuest;

public class OperaGuestBuilder {
    /**
     * Each call returns a fresh builder, so values set for one guest never carry over to another.
     */
    public static OperaGuestFieldsBuilder create() {
        return new OperaGuestFieldsBuilder();
    }

    public static class OperaGuestFieldsBuilder {
        private String guestName;
        private Long orderId;
        private Long paymentMethodId;
        private String roomNumber;

        public OperaGuestFieldsBuilder setRoomNumber(String roomNumber) {
            this.roomNumber = roomNumber;
            return this;
        }

        public OperaGuestFieldsBuilder setGuestName(String guestName) {
            this.guestName = guestName;
            return this;
        }

        public OperaGuestFieldsBuilder setOrderId(Long orderId) {
            this.orderId = orderId;
            return this;
        }

        public OperaGuestFieldsBuilder setPaymentMethodId(Long paymentMethodId) {
            this.paymentMethodId = paymentMethodId;
            return this;
        }

        /**
         * Fields that were never set are passed on as null. The builder keeps its values, so
         * calling create() again yields another guest with the same data.
         */
        public OperaGuest create() {
            OperaGuest operaGuest = new OperaGuest();
            operaGuest.setGuestName(this.guestName);
            operaGuest.setRoomNumber(this.roomNumber);
            operaGuest.setOrderId(this.orderId);
            operaGuest.setPaymentMethodId(this.paymentMethodId);
            return operaGuest;
        }
    }
}
