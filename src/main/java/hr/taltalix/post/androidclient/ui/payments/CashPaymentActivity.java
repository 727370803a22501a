/*
 * Takes a cash payment for one order: it reads the order and payment from the launching intent,
 * shows the order total, loads customers so one can be attached, and on OK posts the payment to
 * postService. onStart builds the CashPayment once, starts the customer fetch and attaches the
 * click listeners. The customer dialog writes the chosen id into that shared CashPayment, which
 * callCashPayment later sends. On success the returned message is printed and the app goes to
 * WorkingScreenActivity with the activity stack cleared. Back is disabled, so Cancel and a
 * successful payment are the ways to leave.
 */
package hr.taltalix.post.androidclient.ui.payments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.common.collect.Lists;

import hr.taltalix.pos.domain.commons.CashPayment;
import hr.taltalix.pos.domain.commons.Customer;
import hr.taltalix.pos.domain.commons.Message;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.Payment;
import hr.taltalix.pos.domain.commons.value.Money;
import hr.taltalix.post.androidclient.R;
import hr.taltalix.post.androidclient.RoboCustomActivity;
import hr.taltalix.post.androidclient.ui.workingscreen.WorkingScreenActivity;
import hr.taltalix.post.androidclient.util.IntentFactory;

import java.util.Collections;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import rx.Subscription;
import rx.android.app.AppObservable;
import rx.functions.Action0;
import rx.functions.Action1;

@ContentView(R.layout.payment_cash_layout)
public class CashPaymentActivity extends RoboCustomActivity {

  @InjectView(R.id.payment_cancel_button) private Button cancelButton;

  @InjectView(R.id.payment_ok_button) private Button okButton;

  @InjectView(R.id.select_customer_button) private Button selectCustomerButton;

  @InjectView(R.id.customer_text_view) private TextView customerTextView;

  @InjectView(R.id.order_total_text_field) private TextView orderTotal;
  /**
   * Customers from the last fetch. Dialog positions index straight into it, so the tapped row maps
   * to the same customer. It is final so every listener reads the one list that the fetch refills.
   */
  private final List<Customer> paymentCustomers = Lists.newArrayList();
  /**
   * Both subscriptions are held only so onDestroy can unsubscribe from requests still running.
   */
  private Subscription customersSubscription;
  private Subscription cashPaymentSubscription;
  private CashPayment cashPayment;


  @Override protected void onCreate(final Bundle savedInstanceState) {
    // Fields marked InjectView are filled from payment_cash_layout during super.onCreate, so they
    // may only be touched after this call.
    super.onCreate(savedInstanceState);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // no auto lock
    eventBus.register(this);
    // The customer field only displays the chosen name and cannot be typed into. The select button
    // stays off until a customer fetch completes.
    customerTextView.setRawInputType(InputType.TYPE_NULL);
    customerTextView.setFocusable(false);
    customerTextView.setEnabled(false);
    selectCustomerButton.setEnabled(false);
  }

  @Override protected void onStart() {
    super.onStart();

    // Both extras are read again on every start, and order may be null.
    final Orders order = intentFactory.loadExtra(getIntent(), IntentFactory.ORDER);
    final Payment payment = intentFactory.loadExtra(getIntent(), IntentFactory.PAYMENT);
    // Built from the PAYMENT extra on the first start and kept when the screen starts again. It
    // holds the customer id sent with the payment.
    if (cashPayment == null) {
      cashPayment = new CashPayment(payment);
    }

    // A missing order or total shows zero and blocks OK. Without them no OK listener is attached
    // at all.
    if ((order != null) && (order.getTotal() != null)) {
      orderTotal.setText(Money.hrk(order.getTotal()).toString());
    } else {
      userFeedback.error(localeStringFactory.fetchResource(R.string.order_not_valid));
      orderTotal.setText(Money.ZERO.toString());
      okButton.setEnabled(false);
    }

    // Customers are fetched again on each start, and doOnSubscribe turns the select button off
    // until that fetch completes.
    callGetCustomers();
    selectCustomerButton.setOnClickListener(new OnClickListener() {
      @Override public void onClick(final View v) {
        userFeedback.listDialog(paymentCustomers, new DialogInterface.OnClickListener() {
          @Override public void onClick(final DialogInterface dialog, final int which) {
            // which is the position of the tapped row, e.g. tapping the third row gives 2 and
            // picks paymentCustomers.get(2).
            final Customer customer = paymentCustomers.get(which);
            customerTextView.setText(customer.getName());
            cashPayment.setCustomerId(customer.getId());
          }
        });
      }
    });

    if ((order != null) && (order.getTotal() != null)) {
      // The order id is captured here, so later clicks pay for the order loaded at this start.
      okButton.setOnClickListener(createOkOnClickListener(order.getId()));
    }
    cancelButton.setOnClickListener(new OnClickListener() {
      @Override public void onClick(final View v) {
        finish();
      }
    });
  }

  private OnClickListener createOkOnClickListener(final Long orderId) {
    return new OnClickListener() {

      @Override public void onClick(final View v) {
        callCashPayment(orderId);
      }
    };
  }

  private void callGetCustomers() {
    // The request runs on ioScheduler and results arrive on mainThreadScheduler, where views may
    // be changed. bindActivity ties delivery to this activity. If the source completes without a
    // list, defaultIfEmpty emits an empty one, so the old list is still cleared.
    customersSubscription = AppObservable.bindActivity(this, postService.get().getCustomers())
                                         .subscribeOn(ioScheduler).observeOn(mainThreadScheduler)
                                         .defaultIfEmpty(Collections.<Customer>emptyList()).doOnSubscribe(new Action0() {
          @Override public void call() {
            selectCustomerButton.setEnabled(false);
          }
        }).doOnCompleted(new Action0() {
          // This runs only on normal completion. The error handler below only shows a message, so
          // after a failed fetch the select button is left as doOnSubscribe set it.
          @Override public void call() {
            selectCustomerButton.setEnabled(true);
          }
        }).subscribe(new Action1<List<Customer>>() {
          @Override public void call(final List<Customer> customers) {
            // Removing all of its own elements empties the list before the new ones are added, so
            // the dialog never mixes old and new results.
            paymentCustomers.removeAll(paymentCustomers);
            paymentCustomers.addAll(customers);
          }
        }, new Action1<Throwable>() {
          @Override public void call(final Throwable throwable) {
            final String errorMessage = getThrowableMessage(throwable, R.string.error_fetching_customers);
            userFeedback.error(errorMessage);
          }
        });
  }

  private void callCashPayment(final Long orderId) {
    // The auth header is read on each click rather than at start.
    final String authHeader = posPreferences.getUserAuthHeader().get();
    cashPaymentSubscription = AppObservable.bindActivity(this, postService.get().orderCashPayment(authHeader, orderId, cashPayment))
                                           .subscribeOn(ioScheduler).observeOn(mainThreadScheduler)
                                           .doOnSubscribe(new Action0() {
          @Override public void call() {
            // All three buttons are off while the request is in flight, so the payment cannot be
            // sent twice and the screen cannot be cancelled mid-request.
            okButton.setEnabled(false);
            cancelButton.setEnabled(false);
            selectCustomerButton.setEnabled(false);
          }
        }).doOnError(new Action1<Throwable>() {
          @Override public void call(final Throwable throwable) {
            // This runs before the error handler below, which then shows the message and turns all
            // three buttons back on so the user can retry or cancel.
            okButton.setEnabled(true);
          }
        }).subscribe(new Action1<Message>() {
          @Override public void call(final Message message) {
            // The server's message is printed before navigating. Clearing the stack means this
            // payment screen cannot be returned to.
            printer.printMessageContent(message);
            userFeedback.shortToast(localeStringFactory.fetchResource(R.string.order_paid_success));
            okButton.setEnabled(false);
            intentFactory.goToActivityClearActivityStack(WorkingScreenActivity.class);
          }
        }, new Action1<Throwable>() {
          @Override public void call(final Throwable throwable) {
            final String errorMessage = getThrowableMessage(throwable, R.string.error_cash_payment);
            userFeedback.error(errorMessage);
            okButton.setEnabled(true);
            cancelButton.setEnabled(true);
            selectCustomerButton.setEnabled(true);
          }
        });
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Pending requests are unsubscribed so that their callbacks stop running for a destroyed
    // activity.
    if (customersSubscription != null) {
      customersSubscription.unsubscribe();
    }
    if (cashPaymentSubscription != null) {
      cashPaymentSubscription.unsubscribe();
    }
  }

  @Override public void onBackPressed() {
    /*Turning off back button in this activity*/
  }
}
