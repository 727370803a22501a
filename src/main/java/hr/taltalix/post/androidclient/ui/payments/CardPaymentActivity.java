/*
 * Takes a card payment for an order. The order and payment come from the intent extras, and the
 * screen fills cardPayment with an organizational unit and, optionally, a customer picked from
 * list dialogs. Every start fetches both lists again. The unit fetch preselects the first unit
 * only when none is chosen yet, and that preselection turns OK on. OK sends cardPayment with the
 * order id, then on success prints the returned message and opens the working screen on a cleared
 * stack. The order field is shared between onStart, which sets it, and the OK listener, which
 * checks and reads it at click time.
 */
package hr.taltalix.post.androidclient.ui.payments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.common.collect.Lists;

import hr.taltalix.pos.domain.commons.CardPayment;
import hr.taltalix.pos.domain.commons.Customer;
import hr.taltalix.pos.domain.commons.Message;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.OrganizationalUnit;
import hr.taltalix.pos.domain.commons.Payment;
import hr.taltalix.pos.domain.commons.value.Money;
import hr.taltalix.post.androidclient.R;
import hr.taltalix.post.androidclient.RoboCustomActivity;
import hr.taltalix.post.androidclient.ui.workingscreen.WorkingScreenActivity;
import hr.taltalix.post.androidclient.util.IntentFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import rx.Subscription;
import rx.android.app.AppObservable;
import rx.functions.Action0;
import rx.functions.Action1;

@ContentView(R.layout.payment_card_layout)
public class CardPaymentActivity extends RoboCustomActivity {

  @InjectView(R.id.payment_ok_button)
  private Button okButton;
  @InjectView(R.id.payment_cancel_button)
  private Button cancelButton;
  @InjectView(R.id.order_total)
  private TextView orderTotal;
  @InjectView(R.id.organizational_unit_text_field)
  private TextView organizationalUnitTextView;
  @InjectView(R.id.select_ou_button)
  private Button selectOuButton;
  @InjectView(R.id.customer_text_view)
  private TextView customerTextView;
  @InjectView(R.id.select_customer_button)
  private Button selectCustomerButton;

  /**
   * Both lists are final and refilled in place, so the dialog listeners always see the latest
   * content and use the dialog index directly on them.
   */
  private final List<OrganizationalUnit> paymentOrganizationalUnits = Lists.newArrayList();
  private final List<Customer> paymentCustomers = Lists.newArrayList();

  private Subscription paymentSubscription;
  private Subscription organizationalUnitsSubscription;
  private Subscription customersSubscription;

  private CardPayment cardPayment;

  /**
   * Set again on each start and read when OK is clicked, so the click always uses the order from
   * the most recent start.
   */
  private Orders order;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    eventBus.register(this);

    // disable fields from editing:
    organizationalUnitTextView.setRawInputType(InputType.TYPE_NULL);
    organizationalUnitTextView.setFocusable(false);
    organizationalUnitTextView.setEnabled(false);

    customerTextView.setRawInputType(InputType.TYPE_NULL);
    customerTextView.setFocusable(false);
    customerTextView.setEnabled(false);

    // Every selection button and OK stay off until the fetches complete or a unit gets chosen.
    selectOuButton.setEnabled(false);
    selectCustomerButton.setEnabled(false);
    okButton.setEnabled(false);
  }


  /**
   * This runs on every start. The first start builds cardPayment from the intent extras, and each
   * start refetches both lists; a unit chosen earlier is kept.
   */
  @Override
  protected void onStart() {
    super.onStart();
    order = intentFactory.loadExtra(getIntent(), IntentFactory.ORDER);
    final Payment payment = intentFactory.loadExtra(getIntent(), IntentFactory.PAYMENT);
    // Built only once, so the unit and customer picked before a stop are still there after the
    // next start.
    if (cardPayment == null) {
      cardPayment = new CardPayment(payment);
    }
    // Without an order or total, OK is turned off here, but an OU fetch that preselects a unit
    // turns it back on. The null check in the OK listener then makes the click do nothing.
    if (order != null && order.getTotal() != null) {
      orderTotal.setText(Money.hrk(order.getTotal()).toString());
    } else {
      userFeedback.error(localeStringFactory.fetchResource(R.string.order_not_valid));
      orderTotal.setText(Money.ZERO.toString());
      okButton.setEnabled(false);
    }

    // Fetch all organizational units and populate organizational unit list with it:
    organizationalUnitsSubscription = AppObservable.bindActivity(this,
        postService.get().getOrganizationalUnits())
        .subscribeOn(ioScheduler)
        .observeOn(mainThreadScheduler)
        .defaultIfEmpty(Collections.<OrganizationalUnit>emptyList())
        .doOnSubscribe(new Action0() {
          @Override
          public void call() {
            selectOuButton.setEnabled(false);
          }
        })
        .doOnCompleted(new Action0() {
          @Override
          public void call() {
            selectOuButton.setEnabled(true);
          }
        })
        .subscribe(new Action1<List<OrganizationalUnit>>() {
          @Override
          public void call(final List<OrganizationalUnit> organizationalUnits) {
            paymentOrganizationalUnits.clear();
            paymentOrganizationalUnits.addAll(organizationalUnits);
            // If the list isn't empty and no unit is chosen yet, preselect its first unit:
            if (organizationalUnits.size() > 0 && cardPayment.getOrganizationUnitId() == null) {
              final OrganizationalUnit organizationalUnit = organizationalUnits.get(0);
              organizationalUnitTextView.setText(organizationalUnit.getName());
              cardPayment.setOrganizationUnitId(organizationalUnit.getId());
              // OK depends only on a unit being set. This screen never checks whether a customer
              // was chosen.
              okButton.setEnabled(true);
            }
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            final String errorMessage = getThrowableMessage(throwable,
                R.string.error_fetching_organizational_units);
            userFeedback.error(errorMessage);
          }
        });

    // Fetch customers:
    customersSubscription = AppObservable.bindActivity(this,
        postService.get().getCustomers())
        .subscribeOn(ioScheduler)
        .observeOn(mainThreadScheduler)
        .defaultIfEmpty(Collections.<Customer>emptyList())
        .doOnSubscribe(new Action0() {
          @Override
          public void call() {
            selectCustomerButton.setEnabled(false);
          }
        })
        .doOnCompleted(new Action0() {
          @Override
          public void call() {
            selectCustomerButton.setEnabled(true);
          }
        })
        .subscribe(new Action1<List<Customer>>() {
          @Override
          public void call(final List<Customer> result) {
            // The customer list is replaced only when a result arrives, and defaultIfEmpty turns
            // an empty source into an empty list.
            paymentCustomers.clear();
            paymentCustomers.addAll(result);
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            final String errorMessage = getThrowableMessage(throwable,
                R.string.error_fetching_customers);
            userFeedback.error(errorMessage);
          }
        });

    selectOuButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        userFeedback.listDialog(paymentOrganizationalUnits, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            final OrganizationalUnit organizationalUnit = paymentOrganizationalUnits.get(i);
            organizationalUnitTextView.setText(organizationalUnit.getName());
            cardPayment.setOrganizationUnitId(organizationalUnit.getId());
            // Choosing a unit by hand turns OK on, even when a payment request has failed or the
            // order is missing.
            okButton.setEnabled(true);
          }
        });
      }
    });

    selectCustomerButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        userFeedback.listDialog(paymentCustomers, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            final Customer customer = paymentCustomers.get(i);
            customerTextView.setText(customer.getName());
            // Choosing a customer leaves the OK state as it is.
            cardPayment.setCustomerId(customer.getId());
          }
        });
      }
    });

    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        CardPaymentActivity.this.finish();
      }
    });

    // The listener is set whatever the order is. The guard inside it stops a click when there is
    // no order or total.
    okButton.setOnClickListener(createOkOnClickListener());

  }

  private View.OnClickListener createOkOnClickListener() {
    return new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (order == null || order.getTotal() == null) {
          return;
        }
        final String authHeader = posPreferences.getUserAuthHeader().get();
        // The order id is read at click time from the field set by the latest onStart.
        final Long orderId = order.getId();

        paymentSubscription = AppObservable.bindActivity(CardPaymentActivity.this,
            postService.get().orderCardPayment(authHeader, orderId, cardPayment))
            .subscribeOn(ioScheduler)
            .observeOn(mainThreadScheduler)
            .doOnSubscribe(new Action0() {
              @Override
              public void call() {
                // OK stays off while the request runs, so one tap sends one request.
                okButton.setEnabled(false);
              }
            })
            .doOnError(new Action1<Throwable>() {
              // This runs only on error, so a failed payment can be retried. After a success OK
              // stays disabled.
              @Override
              public void call(Throwable throwable) {
                okButton.setEnabled(true);
              }
            })
            .subscribe(new Action1<Message>() {
              @Override
              public void call(Message message) {
                printer.printMessageContent(message);
                userFeedback.shortToast(localeStringFactory.fetchResource(R.string.order_paid_success));
                okButton.setEnabled(false);
                // The working screen opens on a cleared activity stack, so this screen cannot be
                // reached again with Back.
                intentFactory.goToActivityClearActivityStack(WorkingScreenActivity.class);
              }
            }, new Action1<Throwable>() {
              @Override
              public void call(Throwable throwable) {
                final String errorMessage = getThrowableMessage(throwable,
                    R.string.error_card_payment);
                // OK is not touched here because the doOnError step above has already turned it
                // back on.
                userFeedback.error(errorMessage);
              }
            });
      }
    };
  }

  /**
   * Parses the text with the fixed pattern in the default locale and time zone. If parsing fails,
   * it prints the stack trace and returns the current time instead of null.
   */
  private Date getValidUntilDate(String validUntilDateText) {
    // The formatter is created on each call and never shared, because SimpleDateFormat is not
    // thread-safe.
    final SimpleDateFormat format = new SimpleDateFormat("dd.mm.yyyy");
    Date result;
    try {
      result = format.parse(validUntilDateText);
    } catch (ParseException e) {
      e.printStackTrace();
      result = new Date();
    }
    return result;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Each subscription is released only if it was started, which covers an OK button that was
    // never pressed.
    if (organizationalUnitsSubscription != null) {
      organizationalUnitsSubscription.unsubscribe();
    }
    if (customersSubscription != null) {
      customersSubscription.unsubscribe();
    }
    if (paymentSubscription != null) {
      paymentSubscription.unsubscribe();
    }
  }

  /**
   * The empty body makes Back do nothing, so the cancel button is the only way to leave without
   * paying.
   */
  @Override
  public void onBackPressed() {
  }
}
