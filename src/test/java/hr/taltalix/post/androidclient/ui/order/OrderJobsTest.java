package hr.taltalix.post.androidclient.ui.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.common.base.Supplier;

import hr.taltalix.post.androidclient.R;
import hr.taltalix.post.androidclient.ServerTestBase;
import hr.taltalix.post.androidclient.ui.order.payment.OrderNewActivity;
import hr.taltalix.post.androidclient.ui.order.products.OrderProductsActivity;
import hr.taltalix.post.androidclient.ui.workingscreen.WorkingScreenActivity;

import org.junit.Test;
import org.robolectric.Shadows;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.equalTo;

public class OrderJobsTest extends ServerTestBase {

    private OrderTabsActivity openNewOrder() {
        final WorkingScreenActivity workingScreen = start(WorkingScreenActivity.class, login());
        workingScreen.getNewOrderButton().performClick();
        return start(OrderTabsActivity.class, awaitStarted(workingScreen));
    }

    private static Intent awaitStarted(final Activity activity) {
        final Intent[] started = new Intent[1];
        await(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                started[0] = nextStartedActivity(activity);
                return started[0] != null;
            }
        });
        return started[0];
    }

    @Test
    public void productsTabAddsItemsThatTheOrderTabShows() {
        final OrderTabsActivity tabs = openNewOrder();
        tabs.getTabHost().setCurrentTab(1);
        final OrderProductsActivity products = (OrderProductsActivity) tabs.getLocalActivityManager().getCurrentActivity();
        ((EditText) products.findViewById(R.id.products_filter_text_view)).setText("iv");
        products.findViewById(R.id.product_filter_button).performClick();
        final TableLayout table = products.getProductsTable();
        await(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                return table.getChildCount() == 2;
            }
        });
        table.getChildAt(1).performLongClick();
        AlertDialog quantity = awaitDialog(null);
        ((EditText) Shadows.shadowOf(quantity).getView()).setText("2");
        quantity.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        tabs.getTabHost().setCurrentTab(0);
        final OrderNewActivity order = (OrderNewActivity) tabs.getLocalActivityManager().getCurrentActivity();
        await(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                tabs.getTabHost().setCurrentTab(1);
                tabs.getTabHost().setCurrentTab(0);
                return order.getOrderProductsTable().getChildCount() == 2;
            }
        });
        assertThat(text(order.getOrderTotalTextView()), equalTo("26.00 HRK"));
    }
}
