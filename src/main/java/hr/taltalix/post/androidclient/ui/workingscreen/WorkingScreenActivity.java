/*
 * Main menu after login. It creates new orders, opens the order list, receipt list, print job and
 * user configuration screens, and logs the cashier out. New order and logout call the server
 * through postService with the stored auth header; each call subscribes on ioScheduler, observes
 * on mainThreadScheduler and is bound to the activity. A created order is handed to
 * OrderTabsActivity as an extra under IntentFactory.ORDER. Logout needs the UserLogin held by the
 * injected UserContext and clears it on success before finishing.
 */
package hr.taltalix.post.androidclient.ui.workingscreen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.google.common.base.Preconditions;

import hr.taltalix.pos.domain.commons.Message;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.UserLogin;
import hr.taltalix.post.androidclient.R;
import hr.taltalix.post.androidclient.RoboCustomActivity;
import hr.taltalix.post.androidclient.ui.order.OrderTabsActivity;
import hr.taltalix.post.androidclient.ui.orderslist.OrderListActivity;
import hr.taltalix.post.androidclient.ui.printjobs.PrintJobsActivity;
import hr.taltalix.post.androidclient.ui.receiptlist.ReceiptListActivity;
import hr.taltalix.post.androidclient.ui.userconfiguration.UserConfigurationActivity;
import hr.taltalix.post.androidclient.util.IntentFactory;
import hr.taltalix.post.androidclient.util.UserContext;

import javax.inject.Inject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import rx.Subscription;
import rx.android.app.AppObservable;
import rx.functions.Action1;

@ContentView(R.layout.working_screen_layout)
public class WorkingScreenActivity extends RoboCustomActivity {

    @InjectView(R.id.new_order_button) private Button newOrderButton;
    @InjectView(R.id.order_list_button) private Button orderListButton;
    @InjectView(R.id.receipt_list_button) private Button receiptListButton;
    @InjectView(R.id.logout_button) private Button logoutButton;
    @InjectView(R.id.print_jobs_button) private Button printJobsButton;
    @InjectView(R.id.user_configuration_button) private Button configurationButton;

    /**
     * This is injected through the setter below. It holds the current user login, which logout
     * reads and then clears after the server confirms.
     */
    private UserContext userContext;
    /**
     * Only logout's subscription is kept, for onDestroy to cancel.
     */
    private Subscription logoutSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        eventBus.register(this);
    }

    @Inject
    public void setUserContext(UserContext userContext) {
        this.userContext = userContext;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The header is read once per onStart and captured by the new-order listener, so that
        // request uses the header present when the screen last became visible. Optional.get()
        // throws IllegalStateException if none is saved.
        final String authorization = posPreferences.getUserAuthHeader().get();

        newOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppObservable.bindActivity(WorkingScreenActivity.this, postService.get().createNewOrder(authorization))
                        .subscribeOn(ioScheduler)
                        .observeOn(mainThreadScheduler)
                        .subscribe(new Action1<Orders>() {
                            @Override
                            public void call(Orders order) {
                                // The returned Orders object is attached under IntentFactory.ORDER
                                // with putExtra. The generic bound on createIntentParametrized
                                // requires it to be Serializable.
                                Intent intent = intentFactory.createIntentParametrized(OrderTabsActivity.class, IntentFactory.ORDER, order);
                                intentFactory.startActivityFromIntent(intent);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                String errorMessage = getThrowableMessage(throwable, R.string.error_creating_order);
                                userFeedback.error(errorMessage);
                            }
                        });
            }
        });

        orderListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intentFactory.goToActivity(OrderListActivity.class);
            }
        });

        receiptListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intentFactory.goToActivity(ReceiptListActivity.class);
            }
        });

        printJobsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intentFactory.goToActivity(PrintJobsActivity.class);
            }
        });

        configurationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intentFactory.goToActivity(UserConfigurationActivity.class);
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });
    }

    /**
     * Unlike the new-order path, this reads the auth header again at call time.
     */
    public void logout(){
        String authHeader = posPreferences.getUserAuthHeader().get();
        UserLogin userLogin = userContext.getCurrentUserLogin();

        // Throws NullPointerException when no user login is set, before any network call is made.
        Preconditions.checkNotNull(userLogin);

        logoutSubscription = AppObservable.bindActivity(this, postService.get().logout(authHeader, userLogin))
                .subscribeOn(ioScheduler)
                .observeOn(mainThreadScheduler)
                .subscribe(new Action1<Message>() {
                    @Override
                    public void call(Message message) {
                        userFeedback.shortToast(localeStringFactory.fetchResource(R.string.cashier_logout));
                        // The current login is cleared only after the server confirms. If logout
                        // fails, the user stays logged in on this device and the error is shown
                        // instead.
                        userContext.setCurrentUserLogin(null);
                        finish();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        String errorMessage = getThrowableMessage(throwable, R.string.error_logging_out);
                        userFeedback.error(errorMessage);
                    }
                });
    }

    /**
     * Getters are provided for four of the buttons; the print jobs and configuration buttons have
     * none.
     */
    public Button getNewOrderButton() {
        return newOrderButton;
    }

    public Button getOrderListButton() {
        return orderListButton;
    }

    public Button getReceiptListButton() {
        return receiptListButton;
    }

    public Button getLogoutButton() {
        return logoutButton;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This is null when logout was never started.
        if (logoutSubscription != null) {
            logoutSubscription.unsubscribe();
        }
    }
}
