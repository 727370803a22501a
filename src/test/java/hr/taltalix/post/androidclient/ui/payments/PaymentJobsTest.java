/*
 * Drives each payment screen under Robolectric against a running POS server, with the test printer
 * recording what is printed. Each test logs in first, then builds an order of one beer and one
 * coffee (13.00 + 7.00 = 20.00) through PostService. The test starts a screen with that order and
 * the matching payment, picks values from the screen's dialogs and often passes the activity
 * through a pause-to-resume cycle. The final check in assertPaid pays with OK and confirms the
 * toast, the printed total, the return to the working screen and the stored receipt. Other tests
 * cover screens started without an order and payments the server refuses.
 */
package hr.taltalix.post.androidclient.ui.payments;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.TextView;

import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableSet;
import com.zebra.printer.MobilePrinter;

import hr.taltalix.pos.domain.commons.LineItem;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.Payment;
import hr.taltalix.pos.domain.commons.PaymentType;
import hr.taltalix.pos.domain.commons.Receipt;
import hr.taltalix.pos.domain.commons.test.ProductDataTest;
import hr.taltalix.post.androidclient.PostService;
import hr.taltalix.post.androidclient.R;
import hr.taltalix.post.androidclient.ServerTestBase;
import hr.taltalix.post.androidclient.ui.workingscreen.WorkingScreenActivity;
import hr.taltalix.post.androidclient.util.AndroidPosPreferences;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.is;

/**
 * Jobs 12 to 18: each payment screen, from an order of two items, against the POS server
 * stand-in, printing on the printer stand-in.
 */
public class PaymentJobsTest extends ServerTestBase {

    /**
     * Set by logIn before every test and shared by all helpers; tests must not run without it.
     */
    private PostService service;
    private String authorization;

    @Before
    public void logIn() {
        login();
        service = postService(server.address());
        authorization = preferences().getString(AndroidPosPreferences.USER_AUTH_HEADER, null);
    }

    /** The intent the order screen starts a payment screen with: a beer and a coffee, 20.00. */
    private Intent payment(PaymentType paymentType) {
        // The "ORDER" extra is the reply to the second putItemToOrder, so it carries both items.
        // If several listed payments match the type, the last one is kept; if none matches, no
        // "PAYMENT" extra is set.
        Orders order = service.createNewOrder(authorization).toBlocking().single();
        service.putItemToOrder(authorization, order.getId(), new LineItem(ProductDataTest.newPivo(null))).toBlocking().single();
        order = service.putItemToOrder(authorization, order.getId(), new LineItem(ProductDataTest.newKava(null))).toBlocking().single();
        Intent intent = new Intent().putExtra("ORDER", order);
        for (Payment payment : service.listPayments(authorization, order.getId()).toBlocking().single()) {
            if (payment.getPaymentType().equals(paymentType.name())) {
                intent.putExtra("PAYMENT", payment);
            }
        }
        return intent;
    }

    /**
     * Polls until the view with the given id is enabled. Screens appear to leave buttons disabled
     * until their data has loaded.
     */
    private static void awaitEnabled(final Activity activity, final int button) {
        await(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                return activity.findViewById(button).isEnabled();
            }
        });
    }

    /** Clicks the button, and picks the item from the list the click brings. */
    private static void choose(Activity activity, int button, int item) {
        // The latest dialog is captured before the click, so the wait below picks up the list the
        // click opens rather than an older dialog.
        AlertDialog previous = ShadowAlertDialog.getLatestAlertDialog();
        awaitEnabled(activity, button);
        activity.findViewById(button).performClick();
        Shadows.shadowOf(awaitDialog(previous)).clickOnItem(item);
    }

    /** Leaves the screen and comes back to it, as switching to another app briefly does. */
    private static void restart(ActivityController<? extends Activity> screen) {
        // Runs the activity through pause, stop, restart and resume. Tests then check that earlier
        // picks are still shown and still used for the payment.
        screen.pause().stop().restart().resume();
    }

    private static void type(Activity activity, int field, String text) {
        ((TextView) activity.findViewById(field)).setText(text);
    }

    /** OK pays the order: success is shown, the receipt printed and listed, the screen closed. */
    private void assertPaid(Activity screen, String paymentName) {
        awaitEnabled(screen, R.id.payment_ok_button);
        screen.findViewById(R.id.payment_ok_button).performClick();
        assertThat(awaitToast(), equalTo(string(R.string.order_paid_success)));
        assertThat(awaitPrinted(), containsString("TOTAL: 20.00 HRK"));
        Intent back = awaitStarted(screen);
        assertThat(back.getComponent().getClassName(), equalTo(WorkingScreenActivity.class.getName()));
        assertThat(back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP, equalTo(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        // The OK button must stay disabled once the payment has gone through.
        assertThat("OK after the payment", screen.findViewById(R.id.payment_ok_button).isEnabled(), is(false));
        List<Receipt> receipts = service.listReceipts(authorization).toBlocking().single();
        // Only the newest receipt is checked, since receipts from earlier steps of the same test
        // may also be listed.
        assertThat(receipts.get(receipts.size() - 1).getPayment().getName(), equalTo(paymentName));
    }

    @Test
    public void everyPaymentScreenRefusesAMissingOrder() {
        // All seven payment screens are started with a payment but no order, and each must show
        // the order_not_valid dialog.
        Class<?>[] screens = {CashPaymentActivity.class, CardPaymentActivity.class, PaycardPaymentActivity.class,
                OperaPaymentActivity.class, AddressPaymentActivity.class, AgencyPaymentActivity.class, GuestPaymentActivity.class};
        Payment payment = (Payment) payment(PaymentType.CASH).getSerializableExtra("PAYMENT");
        for (Class<?> screen : screens) {
            // The reset clears the dialog left by the previous screen, so the message read belongs
            // to the screen just started.
            ShadowAlertDialog.reset();
            Activity activity = start(screen.asSubclass(Activity.class), new Intent().putExtra("PAYMENT", payment));
            assertThat(activity.getClass().getSimpleName(), message(ShadowAlertDialog.getLatestAlertDialog()), equalTo(string(R.string.order_not_valid)));
        }
    }

    /** A refused payment leaves OK, cancel and the customer picker usable again. */
    @Test
    public void aRefusedPaymentCanBeRetriedOrCancelled() {
        Class<?>[] screens = {CashPaymentActivity.class, CardPaymentActivity.class};
        PaymentType[] paymentTypes = {PaymentType.CASH, PaymentType.CARD};
        for (int i = 0; i < screens.length; i++) {
            Orders emptyOrder = service.createNewOrder(authorization).toBlocking().single();
            // putExtra replaces the full order with an empty one under the same key, so the server
            // refuses the payment with "The order has no items.".
            Activity screen = start(screens[i].asSubclass(Activity.class), payment(paymentTypes[i]).putExtra("ORDER", emptyOrder));
            awaitEnabled(screen, R.id.payment_ok_button);
            awaitEnabled(screen, R.id.select_customer_button);
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            screen.findViewById(R.id.payment_ok_button).performClick();
            assertThat(message(awaitDialog(before)), containsString("The order has no items."));
            // After the refusal, OK, cancel and the customer picker must each be enabled again.
            // The screen name serves as the assertion reason.
            for (int button : new int[] {R.id.payment_ok_button, R.id.payment_cancel_button, R.id.select_customer_button}) {
                assertThat(screens[i].getSimpleName(), screen.findViewById(button).isEnabled(), is(true));
            }
        }
    }

    @Test
    public void cashWithACustomer() {
        ActivityController<CashPaymentActivity> screen = Robolectric.buildActivity(CashPaymentActivity.class, payment(PaymentType.CASH)).setup();
        CashPaymentActivity cash = screen.get();
        // Customer 0 is picked, and after the restart the printed receipt must still name that
        // customer.
        choose(cash, R.id.select_customer_button, 0);
        assertThat(text((TextView) cash.findViewById(R.id.customer_text_view)), equalTo("IstraTech"));
        restart(screen);
        assertPaid(cash, "Gotovina");
        assertThat(awaitPrinted(), containsString("Kupac:      IstraTech"));
    }

    @Test
    public void cardToAnOrganizationalUnit() {
        ActivityController<CardPaymentActivity> screen = Robolectric.buildActivity(CardPaymentActivity.class, payment(PaymentType.CARD)).setup();
        CardPaymentActivity card = screen.get();
        // Organizational unit 1 and customer 1 are picked. After the restart the wait lets the
        // screen reload before the unit shown is checked again.
        choose(card, R.id.select_ou_button, 1);
        assertThat(text((TextView) card.findViewById(R.id.organizational_unit_text_field)), equalTo("Bar 1"));
        choose(card, R.id.select_customer_button, 1);
        restart(screen);
        awaitEnabled(card, R.id.select_ou_button);
        assertThat(text((TextView) card.findViewById(R.id.organizational_unit_text_field)), equalTo("Bar 1"));
        assertPaid(card, "Kartica");
        assertThat(awaitPrinted(), containsString("Kupac:      Adria Trade"));
    }

    private static void connectCardReader(Activity screen, int button) {
        // Registers one bonded device on the default Bluetooth adapter, so the connect button's
        // device list has it at index 0.
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(
                ImmutableSet.of(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")));
        choose(screen, button, 0);
        assertThat(awaitToast(), equalTo("Connected."));
        // Clears the recorded toasts, so the connection toast cannot answer a later awaitToast.
        ShadowToast.reset();
    }

    @Test
    public void paycardWithTheTracksTheReaderSends() {
        Intent intent = payment(PaymentType.CARD);
        // The paycard screen is started without a "PAYMENT" extra and is expected to pay as
        // "Paycard".
        intent.removeExtra("PAYMENT");
        PaycardPaymentActivity paycard = start(PaycardPaymentActivity.class, intent);
        connectCardReader(paycard, R.id.connect_msr_button);
        // The reader delivers track 1 and track 2 as bytes. Once track 2 is shown, OK becomes
        // usable.
        MobilePrinter.swipeCard("B4000123412341234^HORVAT/MARKO".getBytes(), "4000123412341234=2812".getBytes(), null);
        awaitEnabled(paycard, R.id.payment_ok_button);
        assertThat(text((TextView) paycard.findViewById(R.id.track2_text_field)), equalTo("4000123412341234=2812"));
        assertPaid(paycard, "Paycard");
    }

    /** Without an order, the searches and OK of the card screens send nothing. */
    @Test
    public void cardScreensWithoutAnOrderSendNothing() {
        // The Opera screen has no order here, and after the guest search the unit button must
        // still be enabled.
        Intent noOrder = payment(PaymentType.OPERA);
        noOrder.removeExtra("ORDER");
        OperaPaymentActivity opera = start(OperaPaymentActivity.class, noOrder);
        awaitEnabled(opera, R.id.select_guest_button);
        opera.findViewById(R.id.select_guest_button).performClick();
        assertThat(opera.findViewById(R.id.select_ou_button).isEnabled(), is(true));

        PaycardPaymentActivity paycard = start(PaycardPaymentActivity.class, new Intent());
        connectCardReader(paycard, R.id.connect_msr_button);
        // A swipe with only track 2 enables OK, but with no order, OK must not start any activity.
        MobilePrinter.swipeCard(null, "4000123412341234=2812".getBytes(), null);
        awaitEnabled(paycard, R.id.payment_ok_button);
        paycard.findViewById(R.id.payment_ok_button).performClick();
        assertThat(nextStartedActivity(paycard) == null, is(true));
    }

    @Test
    public void operaToAGuestFoundByName() {
        ActivityController<OperaPaymentActivity> screen = Robolectric.buildActivity(OperaPaymentActivity.class, payment(PaymentType.OPERA)).setup();
        OperaPaymentActivity opera = screen.get();
        awaitEnabled(opera, R.id.select_guest_button);
        // The typed text filters the guest search, and the first result fills in the room.
        type(opera, R.id.guest_text_view, "horvat");
        choose(opera, R.id.select_guest_button, 0);
        assertThat(text((TextView) opera.findViewById(R.id.room_text_view)), equalTo("1101"));
        restart(screen);
        assertPaid(opera, "Opera");
    }

    @Test
    public void operaToAGuestFoundByCard() {
        OperaPaymentActivity opera = start(OperaPaymentActivity.class, payment(PaymentType.OPERA));
        // The reader is connected through payard_button. A swipe then brings a list of matching
        // guests, and item 0 sets the guest name.
        connectCardReader(opera, R.id.payard_button);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        MobilePrinter.swipeCard(null, "4000123412341234=2812".getBytes(), null);
        Shadows.shadowOf(awaitDialog(before)).clickOnItem(0);
        assertThat(text((TextView) opera.findViewById(R.id.guest_text_view)), equalTo("Marko Horvat"));
        assertPaid(opera, "Opera");
    }

    @Test
    public void addressOfAnOrganizationalUnit() {
        ActivityController<AddressPaymentActivity> screen = Robolectric.buildActivity(AddressPaymentActivity.class, payment(PaymentType.ADDRESS)).setup();
        AddressPaymentActivity address = screen.get();
        choose(address, R.id.select_arrangement_button, 0);
        // Choosing the unit again drops the arrangement picked for it before.
        choose(address, R.id.select_ou_button, 0);
        assertThat(text((TextView) address.findViewById(R.id.arrangement_text_view)), equalTo(""));
        assertThat(address.findViewById(R.id.payment_ok_button).isEnabled(), is(false));
        // Unlike the arrangement, the address is looked up from the text typed into its own field.
        type(address, R.id.address_text_view, "glaxo");
        choose(address, R.id.select_address_button, 0);
        assertThat(text((TextView) address.findViewById(R.id.address_text_view)), equalTo("GlaxoSmithKline Export Limited"));
        restart(screen);
        assertPaid(address, "Address");
    }

    @Test
    public void agencyOfAnOrganizationalUnit() {
        ActivityController<AgencyPaymentActivity> screen = Robolectric.buildActivity(AgencyPaymentActivity.class, payment(PaymentType.AGENCY)).setup();
        AgencyPaymentActivity agency = screen.get();
        choose(agency, R.id.select_arrangement_button, 0);
        // Picking unit 1 clears the arrangement picked before, so it must be picked again.
        choose(agency, R.id.select_ou_button, 1);
        assertThat(text((TextView) agency.findViewById(R.id.arrangement_text_view)), equalTo(""));
        choose(agency, R.id.select_arrangement_button, 0);
        assertThat(text((TextView) agency.findViewById(R.id.arrangement_text_view)), equalTo("Room arrangement 2"));
        choose(agency, R.id.select_agency_button, 0);
        assertThat(text((TextView) agency.findViewById(R.id.agency_text_view)), equalTo("SCHWEIGHART"));
        restart(screen);
        assertPaid(agency, "Agency");
    }

    @Test
    public void guestOfAnAccommodationUnit() {
        ActivityController<GuestPaymentActivity> screen = Robolectric.buildActivity(GuestPaymentActivity.class, payment(PaymentType.GUEST)).setup();
        GuestPaymentActivity guest = screen.get();
        awaitEnabled(guest, R.id.select_acc_button);
        // The typed room number filters the room list. Picking a room then lets the guest list
        // offer that room's guests.
        type(guest, R.id.room_text_view, "102");
        choose(guest, R.id.select_room_button, 0);
        choose(guest, R.id.select_guest_button, 0);
        assertThat(text((TextView) guest.findViewById(R.id.guest_text_view)), equalTo("Ivan Kovač"));
        restart(screen);
        assertPaid(guest, "Guest");
    }
}
