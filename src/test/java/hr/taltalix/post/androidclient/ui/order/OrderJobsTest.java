/*
 * Drives the order screens of the app end to end under Robolectric against a running POS server,
 * checking both what the screens show and what the server then stores. Most tests log in, open a
 * new order from the working screen and reach the order tabs: tab 0 shows the order, tab 1
 * searches products and tab 2 browses product groups. Items are added through long clicks and
 * quantity dialogs, after which the helpers poll the shared UserContext or the order table until
 * the expected count appears. Later tests build orders directly through PostService and then drive
 * the order list and receipt list by swipes and confirmations. The field workingScreen is set by
 * each test that starts the working screen.
 */
package hr.taltalix.post.androidclient.ui.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.common.base.Supplier;

import hr.taltalix.pos.domain.commons.LineItem;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.test.ProductDataTest;
import hr.taltalix.post.androidclient.PostService;
import hr.taltalix.post.androidclient.R;
import hr.taltalix.post.androidclient.ServerTestBase;
import hr.taltalix.post.androidclient.ui.order.payment.OrderNewActivity;
import hr.taltalix.post.androidclient.ui.order.productgroups.OrderProductGroupsActivity;
import hr.taltalix.post.androidclient.ui.order.products.OrderProductsActivity;
import hr.taltalix.post.androidclient.ui.orderslist.OrderListActivity;
import hr.taltalix.post.androidclient.ui.payments.CashPaymentActivity;
import hr.taltalix.post.androidclient.ui.printjobs.PrintJobsActivity;
import hr.taltalix.post.androidclient.ui.receiptlist.ReceiptListActivity;
import hr.taltalix.post.androidclient.ui.userconfiguration.UserConfigurationActivity;
import hr.taltalix.post.androidclient.ui.workingscreen.WorkingScreenActivity;
import hr.taltalix.post.androidclient.util.AndroidPosPreferences;
import hr.taltalix.post.androidclient.util.UserContext;

import java.util.List;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import roboguice.RoboGuice;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.is;

/**
 * Jobs 5 to 11, 19 and 20: orders from the working screen, the order tabs, the order list and the
 * receipt list, against the POS server stand-in.
 */
public class OrderJobsTest extends ServerTestBase {

    private WorkingScreenActivity workingScreen;

    /**
     * Logs in, starts the working screen and clicks its new-order button. It then starts
     * OrderTabsActivity with the intent the working screen launched, so the tabs open on the order
     * just created.
     */
    private OrderTabsActivity openNewOrder() {
        workingScreen = start(WorkingScreenActivity.class, login());
        workingScreen.getNewOrderButton().performClick();
        return start(OrderTabsActivity.class, awaitStarted(workingScreen));
    }

    /**
     * Switches the tab host to the index and returns the activity hosted there. The cast is
     * unchecked, so a caller that names the wrong activity type gets a ClassCastException where it
     * assigns the result.
     */
    private static <A extends Activity> A tab(OrderTabsActivity tabs, int index) {
        tabs.getTabHost().setCurrentTab(index);
        @SuppressWarnings("unchecked")
        A activity = (A) tabs.getLocalActivityManager().getCurrentActivity();
        return activity;
    }

    private static UserContext userContext(Activity activity) {
        return RoboGuice.getInjector(activity).getInstance(UserContext.class);
    }

    /**
     * Polls the current order held by the activity's UserContext until it has exactly count line
     * items. An overshoot does not match, so count must be the exact expected total.
     */
    private static void awaitItems(final Activity activity, final int count) {
        await(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                return userContext(activity).getCurrentOrder().getLineItems().size() == count;
            }
        });
    }

    /** Searches the product on the products tab, and adds it with a quantity. */
    private static void addProduct(OrderTabsActivity tabs, final String name, String quantity) {
        // The count is taken before the search, so the final wait expects exactly one more line
        // item than the order had.
        int items = userContext(tabs).getCurrentOrder().getLineItems().size();
        OrderProductsActivity products = tab(tabs, 1);
        ((EditText) products.findViewById(R.id.products_filter_text_view)).setText(name);
        products.findViewById(R.id.product_filter_button).performClick();
        final TableLayout table = products.getProductsTable();
        await(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                // The search must narrow the table to a header row plus one match, and column 1 of
                // that row must hold the searched name; only then is row 1 the product that gets
                // long-clicked.
                return table.getChildCount() == 2 && text((TextView) ((TableRow) table.getChildAt(1)).getChildAt(1)).equals(name);
            }
        });
        table.getChildAt(1).performLongClick();
        enter(quantity);
        awaitItems(tabs, items + 1);
    }

    /** Types the text into the dialog that asks for it, and confirms. */
    private static void enter(String text) {
        // Takes the most recent alert dialog, whose custom view must be an EditText, or the cast
        // fails.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) Shadows.shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The order tab, once it shows the given number of items. */
    private static OrderNewActivity orderTab(OrderTabsActivity tabs, final int items) {
        // TabHost does nothing when asked for the tab that is already current. Moving to tab 2
        // first makes the switch to tab 0 a real change of tab. The wait then expects a header row
        // plus one row per item, for example 3 rows for 2 items.
        tab(tabs, 2);
        final OrderNewActivity order = tab(tabs, 0);
        awaitRows(order.getOrderProductsTable(), items + 1);
        return order;
    }

    private static void awaitRows(final TableLayout table, final int rows) {
        await(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                return table.getChildCount() == rows;
            }
        });
    }

    /**
     * Reads the text of one cell. Row 0 is the header, so items start at row 1.
     */
    private static String cell(TableLayout table, int row, int column) {
        return text((TextView) ((TableRow) table.getChildAt(row)).getChildAt(column));
    }

    /**
     * At 13.00 per beer and 7.00 per coffee, 2 × 13.00 + 1 × 7.00 gives the 33.00 HRK total that
     * several tests expect.
     */
    private OrderNewActivity orderWithTwoItems(OrderTabsActivity tabs) {
        addProduct(tabs, "Pivo", "2");
        addProduct(tabs, "Kava", "1");
        return orderTab(tabs, 2);
    }

    /**
     * The stored auth header that the PostService calls below need. It is null if login stored
     * none.
     */
    private String authorization() {
        return preferences().getString(AndroidPosPreferences.USER_AUTH_HEADER, null);
    }

    /** An order with a beer, made on the server as another POS would make it. */
    private Orders serverOrder(PostService service) {
        // Creates the order and adds one beer through the server API, with no screen involved. The
        // returned order is the reply to putItemToOrder, so it already holds the item.
        Orders order = service.createNewOrder(authorization()).toBlocking().single();
        return service.putItemToOrder(authorization(), order.getId(), new LineItem(ProductDataTest.newPivo(null))).toBlocking().single();
    }

    @Test
    public void newOrderOpensTheOrderTabsOnTheNewOrder() {
        OrderTabsActivity tabs = openNewOrder();
        OrderNewActivity order = tab(tabs, 0);
        Orders created = userContext(order).getCurrentOrder();
        // An order with no items shows 0.00 HRK and only its header row.
        assertThat(text((TextView) order.findViewById(R.id.order_number_text_view)), equalTo(created.getIdentifier()));
        assertThat(text(order.getOrderTotalTextView()), equalTo("0.00 HRK"));
        assertThat(order.getOrderProductsTable().getChildCount(), equalTo(1));
    }

    @Test
    public void newOrderFailureIsShown() {
        workingScreen = start(WorkingScreenActivity.class, login());
        // The server is stopped after login, so the new-order request fails and an error dialog
        // must appear.
        server.stop();
        workingScreen.getNewOrderButton().performClick();
        assertThat(message(awaitDialog(null)), containsString(string(R.string.error_creating_order)));
    }

    @Test
    public void logoutEndsTheSessionAndClosesTheWorkingScreen() {
        workingScreen = start(WorkingScreenActivity.class, login());
        workingScreen.getLogoutButton().performClick();
        assertThat(awaitToast(), equalTo(string(R.string.cashier_logout)));
        assertThat(workingScreen.isFinishing(), is(true));
        // Once logged out, the old auth header must be refused. Any RuntimeException from the
        // blocking call counts as that refusal. The AssertionError is an Error, not a
        // RuntimeException, so the catch does not swallow it.
        try {
            postService(server.address()).listOrders(authorization()).toBlocking().single();
            throw new AssertionError("the session outlived the logout");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void workingScreenButtonsOpenTheirScreens() {
        workingScreen = start(WorkingScreenActivity.class, login());
        // The two arrays pair up by index and must keep the same length and order, since the loop
        // indexes both with i and is bounded by buttons.length.
        int[] buttons = {R.id.order_list_button, R.id.receipt_list_button, R.id.print_jobs_button, R.id.user_configuration_button};
        Class<?>[] screens = {OrderListActivity.class, ReceiptListActivity.class, PrintJobsActivity.class, UserConfigurationActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            workingScreen.findViewById(buttons[i]).performClick();
            assertThat(nextStartedActivity(workingScreen).getComponent().getClassName(), equalTo(screens[i].getName()));
        }
    }

    @Test
    public void productGroupsTabAddsAProductWithItsQuantity() {
        OrderTabsActivity tabs = openNewOrder();
        OrderProductGroupsActivity groups = tab(tabs, 2);
        final LinearLayout buttons = (LinearLayout) groups.findViewById(R.id.groups_layout);
        groups.findViewById(R.id.refresh_button).performClick();
        await(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                // After refresh the layout is expected to hold two group buttons; the one at index
                // 1 is "Soft drinks".
                return buttons.getChildCount() == 2;
            }
        });
        assertThat(text((Button) buttons.getChildAt(1)), equalTo("Soft drinks"));
        // Clicking a group replaces the buttons with that group's products, so index 0 now holds
        // the coffee. A long click asks for a quantity.
        buttons.getChildAt(1).performClick();
        assertThat(text((Button) buttons.getChildAt(0)), equalTo("Kava"));
        buttons.getChildAt(0).performLongClick();
        enter("3");
        awaitItems(tabs, 1);

        OrderNewActivity order = orderTab(tabs, 1);
        assertThat(cell(order.getOrderProductsTable(), 1, 2), equalTo("Kava"));
        assertThat(cell(order.getOrderProductsTable(), 1, 1), equalTo("3.000"));
        // Three coffees at 7.00 each make 21.00.
        assertThat(text(order.getOrderTotalTextView()), equalTo("21.00 HRK"));
    }

    @Test
    public void productsTabAddsItemsThatTheOrderTabShows() {
        OrderTabsActivity tabs = openNewOrder();
        OrderNewActivity order = orderWithTwoItems(tabs);
        TableLayout table = order.getOrderProductsTable();
        // Columns read from right to left: 2 is the name, 1 the quantity with three decimals, 0
        // the line total; 2 × 13.00 = 26.00.
        assertThat(cell(table, 1, 2) + " " + cell(table, 1, 1) + " " + cell(table, 1, 0), equalTo("Pivo 2.000 26.00"));
        assertThat(cell(table, 2, 2) + " " + cell(table, 2, 1) + " " + cell(table, 2, 0), equalTo("Kava 1.000 7.00"));
        assertThat(text(order.getOrderTotalTextView()), equalTo("33.00 HRK"));
    }

    @Test
    public void orderTabChangesTheQuantityOfAnItem() {
        OrderTabsActivity tabs = openNewOrder();
        final OrderNewActivity order = orderWithTwoItems(tabs);
        // A lone sign is no quantity: the item stays as it was.
        swipe(order.getOrderProductsTable().getChildAt(2), true);
        enter("-");
        assertThat(text(order.getOrderTotalTextView()), equalTo("33.00 HRK"));
        swipe(order.getOrderProductsTable().getChildAt(2), true);
        enter("4");
        await(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                // The coffee goes from 1 to 4: 4 × 7.00 = 28.00, and 26.00 + 28.00 = 54.00.
                return text(order.getOrderTotalTextView()).equals("54.00 HRK");
            }
        });
        assertThat(cell(order.getOrderProductsTable(), 2, 1) + " " + cell(order.getOrderProductsTable(), 2, 0), equalTo("4.000 28.00"));
    }

    @Test
    public void orderTabRemovesAnItemAfterConfirmation() {
        OrderTabsActivity tabs = openNewOrder();
        OrderNewActivity order = orderWithTwoItems(tabs);
        // A swipe to the left on row 1, the beer, opens the item actions. Item 2 of that list
        // removes the item once confirmed, which leaves the header and the coffee, at 7.00.
        swipe(order.getOrderProductsTable().getChildAt(1), false);
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        confirm();
        awaitRows(order.getOrderProductsTable(), 2);
        assertThat(cell(order.getOrderProductsTable(), 1, 2), equalTo("Kava"));
        assertThat(text(order.getOrderTotalTextView()), equalTo("7.00 HRK"));
    }

    @Test
    public void orderTabPutsAnExistingOrANewCommentOnAnItem() {
        OrderTabsActivity tabs = openNewOrder();
        final OrderNewActivity order = orderWithTwoItems(tabs);
        swipe(order.getOrderProductsTable().getChildAt(1), false);
        // Item 1 of the actions opens a second list of existing comments. The action dialog is
        // kept, so the wait is for the comment list that follows it.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AlertDialog actions = ShadowAlertDialog.getLatestAlertDialog();
        AlertDialog comments = awaitDialog(actions);
        assertThat(String.valueOf(comments.getListView().getAdapter().getItem(3)), equalTo("Hot"));
        Shadows.shadowOf(comments).clickOnItem(3);
        // A commented item is shown with the "(P) " prefix before its name.
        awaitText(order, 1, "(P) Pivo");

        swipe(order.getOrderProductsTable().getChildAt(2), false);
        // Item 0 of the actions asks for free text instead of offering a list.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        enter("No ice");
        awaitText(order, 2, "(P) Kava");
        // The stored line items are read by position, first the beer and then the coffee, so each
        // comment must have reached the server on the right item.
        Orders stored = postService(server.address()).getOrder(authorization(), userContext(order).getCurrentOrderId()).toBlocking().single();
        assertThat(stored.getLineItems().get(0).getComment(), equalTo("Hot"));
        assertThat(stored.getLineItems().get(1).getComment(), equalTo("No ice"));
    }

    /**
     * Checks the row count first, so reading the cell cannot go past the end of the table while it
     * is still being rebuilt.
     */
    private static void awaitText(final OrderNewActivity order, final int row, final String name) {
        await(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                return order.getOrderProductsTable().getChildCount() > row && cell(order.getOrderProductsTable(), row, 2).equals(name);
            }
        });
    }

    @Test
    public void orderTabSetsTheTableAndThePriceList() {
        OrderTabsActivity tabs = openNewOrder();
        final OrderNewActivity order = orderWithTwoItems(tabs);
        final Button table = (Button) order.findViewById(R.id.table_number_button);
        table.performClick();
        enter("7");
        // The table is shown before the price list changes, so the two answers cannot cross.
        await(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                return text(table).equals("7");
            }
        });
        final Button priceList = (Button) order.findViewById(R.id.price_list_button);
        priceList.performClick();
        // Item 1 of the price list dialog is the list named "Representation". The final wait
        // requires the table number to still be 7 after the price list changed.
        Shadows.shadowOf(awaitDialog(ShadowAlertDialog.getLatestAlertDialog())).clickOnItem(1);
        await(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                return text(table).equals("7") && text(priceList).equals("Representation");
            }
        });
        Orders stored = postService(server.address()).getOrder(authorization(), userContext(order).getCurrentOrderId()).toBlocking().single();
        assertThat(stored.getTableNumber(), equalTo(7L));
        assertThat(stored.getPriceList().getName(), equalTo("Representation"));
    }

    @Test
    public void finishOrderClosesTheScreenPrintsNothingAndKeepsTheOrderListed() {
        OrderTabsActivity tabs = openNewOrder();
        OrderNewActivity order = orderWithTwoItems(tabs);
        order.findViewById(R.id.finish_order_button).performClick();
        assertThat(awaitToast(), equalTo(string(R.string.finish_order_success)));
        assertThat(order.isFinishing(), is(true));
        // Nothing must have been printed: finishing keeps the order open rather than paying it.
        assertThat(printed.length(), equalTo(0L));
        List<Orders> listed = postService(server.address()).listOrders(authorization()).toBlocking().single();
        // The order must still be listed on the server. It is expected first in the list, the only
        // order this test made.
        assertThat(listed.get(0).getId(), equalTo(userContext(order).getCurrentOrderId()));
    }

    @Test
    public void orderScreenWithoutAnOrderShowsTheEmptyOrderError() {
        login();
        // The tabs are started with an empty intent, so there is no order to show. The error
        // dialog must appear and the activity must finish.
        OrderTabsActivity tabs = start(OrderTabsActivity.class, new Intent());
        assertThat(message(ShadowAlertDialog.getLatestAlertDialog()), equalTo(string(R.string.error_empty_order)));
        assertThat(tabs.isFinishing(), is(true));
    }

    @Test
    public void payOpensThePaymentScreenOfTheChosenType() {
        OrderTabsActivity tabs = openNewOrder();
        OrderNewActivity order = orderWithTwoItems(tabs);
        order.getPaymentButton().performClick();
        AlertDialog payments = awaitDialog(null);
        // Item 0 of the payment type list is cash ("Gotovina"). Choosing it starts
        // CashPaymentActivity, which gets the order under "ORDER" with both items.
        assertThat(String.valueOf(payments.getListView().getAdapter().getItem(0)), equalTo("Gotovina"));
        Shadows.shadowOf(payments).clickOnItem(0);
        Intent cash = nextStartedActivity(order);
        assertThat(cash.getComponent().getClassName(), equalTo(CashPaymentActivity.class.getName()));
        assertThat(((Orders) cash.getSerializableExtra("ORDER")).getLineItems().size(), equalTo(2));
    }

    @Test
    public void quickPaymentPrintsTheReceiptAndReturnsToTheWorkingScreen() {
        OrderTabsActivity tabs = openNewOrder();
        OrderNewActivity order = orderWithTwoItems(tabs);
        // A long click pays in one step. The printed receipt carries the 33.00 total, one receipt
        // is stored, and the screen returns to the working screen with FLAG_ACTIVITY_CLEAR_TOP
        // set.
        order.getPaymentButton().performLongClick();
        assertThat(awaitPrinted(), containsString("TOTAL: 33.00 HRK"));
        assertThat(awaitToast(), equalTo(string(R.string.order_paid_success)));
        Intent back = awaitStarted(order);
        assertThat(back.getComponent().getClassName(), equalTo(WorkingScreenActivity.class.getName()));
        assertThat(back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP, equalTo(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        assertThat(postService(server.address()).listReceipts(authorization()).toBlocking().single().size(), equalTo(1));
    }

    /**
     * Starts the order list and waits for a header row plus one row per order.
     */
    private OrderListActivity orderList(int orders) {
        final OrderListActivity list = start(OrderListActivity.class, new Intent());
        awaitRows(list.getOrdersTableLayout(), orders + 1);
        return list;
    }

    @Test
    public void orderListEditsAnOrderOnASwipeRight() {
        login();
        Orders first = serverOrder(postService(server.address()));
        serverOrder(postService(server.address()));
        OrderListActivity list = orderList(2);
        // Column 0 holds the order identifier and column 2 its total, one beer at 13.00.
        assertThat(cell(list.getOrdersTableLayout(), 1, 0), equalTo(first.getIdentifier()));
        assertThat(cell(list.getOrdersTableLayout(), 1, 2), equalTo("13.00"));
        // A swipe to the right, once confirmed, reopens the order in OrderTabsActivity with the
        // order passed under "ORDER".
        swipe(list.getOrdersTableLayout().getChildAt(1), true);
        confirm();
        Intent edit = awaitStarted(list);
        assertThat(edit.getComponent().getClassName(), equalTo(OrderTabsActivity.class.getName()));
        assertThat(((Orders) edit.getSerializableExtra("ORDER")).getIdentifier(), equalTo(first.getIdentifier()));
    }

    @Test
    public void orderListCancelsAnOrderOnASwipeLeftOrShowsWhyItCannot() {
        login();
        PostService service = postService(server.address());
        Orders first = serverOrder(service);
        serverOrder(service);
        OrderListActivity list = orderList(2);
        // A swipe to the left on row 2 cancels the second order, which leaves one order on the
        // server.
        swipe(list.getOrdersTableLayout().getChildAt(2), false);
        confirm();
        assertThat(awaitToast(), equalTo(string(R.string.order_cancel_success)));
        assertThat(service.listOrders(authorization()).toBlocking().single().size(), equalTo(1));

        list = orderList(1);
        // The remaining order is cancelled on the server while the list still shows it, so the
        // cancel from the screen must fail. The error dialog joins the app's failure text with the
        // server's "Order <id> not found." message.
        service.cancelOrder(authorization(), first.getId()).toBlocking().single();
        swipe(list.getOrdersTableLayout().getChildAt(1), false);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        // The question dialog is kept, so the wait below is for the error dialog that follows it.
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertThat(message(awaitDialog(question)),
                equalTo(string(R.string.order_cancel_failure) + " Order " + first.getId() + " not found."));
    }

    @Test
    public void receiptListCancelsAReceiptOnASwipeLeft() {
        login();
        PostService service = postService(server.address());
        Orders order = serverOrder(service);
        // A quick payment on the server turns the order into one receipt. Column 1 of its row
        // holds the payment name and column 2 the amount.
        service.orderQuickPayment(authorization(), order.getId()).toBlocking().single();
        ReceiptListActivity list = start(ReceiptListActivity.class, new Intent());
        final TableLayout table = (TableLayout) list.findViewById(R.id.receipts_table);
        awaitRows(table, 2);
        assertThat(cell(table, 1, 1) + " " + cell(table, 1, 2), equalTo("Gotovina 13.00"));
        // A swipe to the left, once confirmed, cancels the receipt, which leaves the server's
        // receipt list empty.
        swipe(table.getChildAt(1), false);
        confirm();
        assertThat(awaitToast(), equalTo(string(R.string.receipt_cancel_success)));
        assertThat(service.listReceipts(authorization()).toBlocking().single().isEmpty(), is(true));
    }
}
