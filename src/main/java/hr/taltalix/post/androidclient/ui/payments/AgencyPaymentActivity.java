/*
 * Takes payment for an order through an agency. The order and payment come from the intent extras,
 * and the screen fills agencyPayment with the ids the user picks in list dialogs: an
 * organizational unit, an agency found by a text filter within that unit, and an arrangement
 * loaded for that unit. Loading the units preselects the first one and then loads its
 * arrangements. A unit picked later clears the arrangement and loads the new unit's arrangements.
 * OK sends agencyPayment with the order id, then on success prints the returned message and opens
 * the working screen on a cleared stack. Every fetch is bound to the activity, runs on
 * ioScheduler, delivers on mainThreadScheduler, and keeps its subscription so onDestroy can
 * release it.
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

import hr.taltalix.pos.domain.commons.Agency;
import hr.taltalix.pos.domain.commons.AgencyPayment;
import hr.taltalix.pos.domain.commons.Arrangement;
import hr.taltalix.pos.domain.commons.GenericStringFilter;
import hr.taltalix.pos.domain.commons.Message;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.OrganizationalUnit;
import hr.taltalix.pos.domain.commons.Payment;
import hr.taltalix.pos.domain.commons.value.Money;
import hr.taltalix.post.androidclient.R;
import hr.taltalix.post.androidclient.RoboCustomActivity;
import hr.taltalix.post.androidclient.ui.workingscreen.WorkingScreenActivity;
import hr.taltalix.post.androidclient.util.Callback;
import hr.taltalix.post.androidclient.util.IntentFactory;

import java.util.Collections;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import rx.Observable;
import rx.Subscription;
import rx.android.app.AppObservable;
import rx.functions.Action0;
import rx.functions.Action1;

@ContentView(R.layout.payment_agency_layout)
public class AgencyPaymentActivity extends RoboCustomActivity {

  @InjectView(R.id.payment_ok_button)
  private Button okButton;
  @InjectView(R.id.payment_cancel_button)
  private Button cancelButton;
  @InjectView(R.id.order_total)
  private TextView orderTotal;
  @InjectView(R.id.organizational_unit_text_view)
  private TextView organizationalUnitTextView;
  @InjectView(R.id.select_ou_button)
  private Button selectOUButton;
  @InjectView(R.id.agency_text_view)
  private TextView agencyTextView;
  @InjectView(R.id.select_agency_button)
  private Button selectAgencyButton;
  @InjectView(R.id.arrangement_text_view)
  private TextView arrangementTextView;
  @InjectView(R.id.select_arrangement_button)
  private Button selectArrangementButton;

  /**
   * Final and refilled in place, so the dialog listeners set in onStart always read the latest
   * content; a dialog index is used directly as an index into this list.
   */
  private final List<OrganizationalUnit> paymentOrganizationalUnits = Lists.newArrayList();
  /**
   * Holds the arrangements of the unit that was in agencyPayment when fetchArrangements last ran,
   * and is replaced as a whole on each fetch.
   */
  private final List<Arrangement> paymentArrangements = Lists.newArrayList();

  /**
   * Each field holds only the latest subscription of its kind, because every new fetch overwrites
   * it; onDestroy releases what is held at that point.
   */
  private Subscription paymentSubscription;
  private Subscription organizationalUnitsSubscription;
  private Subscription arrangementsSubscription;
  private Subscription agenciesSubscription;

  /**
   * Stays null until the first onStart and is then reused, so ids picked earlier survive a stop
   * and a later start.
   */
  private AgencyPayment agencyPayment;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    eventBus.register(this);

    // disable fields from editing:
    organizationalUnitTextView.setRawInputType(InputType.TYPE_NULL);
    organizationalUnitTextView.setFocusable(false);
    organizationalUnitTextView.setEnabled(false);

    arrangementTextView.setRawInputType(InputType.TYPE_NULL);
    arrangementTextView.setFocusable(false);
    arrangementTextView.setEnabled(false);

    // OK waits for an agency or an arrangement pick, and the arrangement button waits for a
    // completed arrangement fetch.
    okButton.setEnabled(false);
    selectAgencyButton.setEnabled(true);
    selectArrangementButton.setEnabled(false);
  }


  /**
   * This runs on every start. The first start builds agencyPayment from the intent extras and
   * fetches the OUs; a return to this screen keeps them, with the ids picked earlier.
   */
  @Override
  protected void onStart() {
    super.onStart();
    // The extras are read again on every start, but agencyPayment is built from the payment only
    // once.
    final Orders order = intentFactory.loadExtra(getIntent(), IntentFactory.ORDER);
    final Payment payment = intentFactory.loadExtra(getIntent(), IntentFactory.PAYMENT);
    if (agencyPayment == null) {
      agencyPayment = new AgencyPayment(payment);
    }
    // A missing order or total shows zero and keeps OK off. Picking an agency or arrangement later
    // still enables OK, but without an order or total no OK listener is set, so the click does
    // nothing.
    if (order != null && order.getTotal() != null) {
      orderTotal.setText(Money.hrk(order.getTotal()).toString());
    } else {
      userFeedback.error(localeStringFactory.fetchResource(R.string.order_not_valid));
      orderTotal.setText(Money.ZERO.toString());
      okButton.setEnabled(false);
    }

    // Fetch all organizational units and populate organizational unit list with it:
    if (paymentOrganizationalUnits.isEmpty()) {
      fetchOrganizationalUnits();
    }

    // The click listeners are set again on every start and replace the earlier ones.
    selectOUButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        userFeedback.listDialog(paymentOrganizationalUnits, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            final OrganizationalUnit organizationalUnit = paymentOrganizationalUnits.get(i);
            organizationalUnitTextView.setText(organizationalUnit.getName());
            // Setting the unit first matters because fetchArrangements reads the unit id from
            // agencyPayment.
            agencyPayment.setOrganizationUnitId(organizationalUnit.getId());
            // The arrangement picked for the previous unit does not belong to this one.
            arrangementTextView.setText("");
            agencyPayment.setArrangementId(null);
            okButton.setEnabled(false);
            fetchArrangements();
          }
        });
      }
    });

    selectAgencyButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The text now in the agency field is the search filter. The callback runs only after the
        // result arrives and opens a dialog on that result list.
        fetchAgencies(agencyTextView.getText().toString(), new Callback<List<Agency>>() {
          @Override
          public void call(final List<Agency> paymentAgencies) {
            userFeedback.listDialog(paymentAgencies, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                final Agency agency = paymentAgencies.get(i);
                agencyTextView.setText(agency.getName());
                agencyPayment.setAgencyId(agency.getId());
                // The agency button turns off after a pick, so the chosen agency stays fixed.
                // Either this pick or an arrangement pick turns OK on, and neither one checks for
                // the other.
                selectAgencyButton.setEnabled(false);
                okButton.setEnabled(true);
              }
            });
          }
        });
      }
    });

    selectArrangementButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        userFeedback.listDialog(paymentArrangements, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            final Arrangement arrangement = paymentArrangements.get(i);
            arrangementTextView.setText(arrangement.getName());
            agencyPayment.setArrangementId(arrangement.getId());
            selectArrangementButton.setEnabled(false);
            okButton.setEnabled(true);
          }
        });
      }
    });

    if (order != null && order.getTotal() != null) {
      // The listener captures the order id from this start, and it reads agencyPayment only when
      // the button is clicked.
      okButton.setOnClickListener(createOkOnClickListener(payment, order.getId()));
    }

    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        AgencyPaymentActivity.this.finish();
      }
    });

  }

  private void fetchOrganizationalUnits() {
    // defaultIfEmpty turns a source that completes without emitting into one empty list, so the
    // subscriber and the completion step still run.
    organizationalUnitsSubscription = AppObservable.bindActivity(this,
        postService.get().getOrganizationalUnits())
        .subscribeOn(ioScheduler)
        .observeOn(mainThreadScheduler)
        .defaultIfEmpty(Collections.<OrganizationalUnit>emptyList())
        .doOnSubscribe(new Action0() {
          @Override
          public void call() {
            selectOUButton.setEnabled(false);
          }
        })
        .doOnCompleted(new Action0() {
          @Override
          public void call() {
            // The unit button comes back on here. The arrangement button is turned off, and only a
            // completed fetchArrangements turns it back on.
            selectOUButton.setEnabled(true);
            //Postavi arrangements kao disebled kada završi call:
            selectArrangementButton.setEnabled(false);
          }
        })
        .subscribe(new Action1<List<OrganizationalUnit>>() {
          @Override
          public void call(final List<OrganizationalUnit> organizationalUnits) {
            // If the list is empty, no unit is set and no arrangements are fetched, so
            // agencyPayment keeps whatever unit id it had.
            paymentOrganizationalUnits.clear();
            paymentOrganizationalUnits.addAll(organizationalUnits);
            // If the list isn't empty, preselect its first unit:
            if (organizationalUnits.size() > 0) {
              final OrganizationalUnit organizationalUnit = organizationalUnits.get(0);
              organizationalUnitTextView.setText(organizationalUnit.getName());
              agencyPayment.setOrganizationUnitId(organizationalUnit.getId());
              // Fetch arrangements:
              fetchArrangements();
            }
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            final String errorMessage = getThrowableMessage(throwable,
                R.string.error_fetching_customers);
            userFeedback.error(errorMessage);
          }
        });
  }

  private void fetchAgencies(final String addressFilter, final Callback<List<Agency>> callback) {
    // The auth header is read when the request is built. The unit id can still be null if no unit
    // has been set yet, and it is passed on unchanged.
    final String authHeader = posPreferences.getUserAuthHeader().get();
    final Long selectedOUId = agencyPayment.getOrganizationUnitId();
    final GenericStringFilter filter = new GenericStringFilter();
    filter.setFilter(addressFilter);
    final Observable<List<Agency>> agencies = postService.get().filterAgencies(authHeader, selectedOUId, filter);
    agenciesSubscription = AppObservable.bindActivity(this,
        agencies)
        .subscribeOn(ioScheduler)
        .observeOn(mainThreadScheduler)
        .defaultIfEmpty(Collections.<Agency>emptyList())
        .doOnSubscribe(new Action0() {
          @Override
          public void call() {
            // Turns the unit button off while the search runs, and neither this chain nor
            // fetchArrangements turns it back on. Only a completed unit fetch does that.
            selectOUButton.setEnabled(false);
            selectAgencyButton.setEnabled(false);
          }
        })
        .doOnCompleted(new Action0() {
          @Override
          public void call() {
            selectAgencyButton.setEnabled(true);
          }
        })
        .subscribe(new Action1<List<Agency>>() {
          @Override
          public void call(final List<Agency> result) {
            // The whole result goes to the caller's callback, and this method keeps no copy of it.
            callback.call(result);
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            final String errorMessage = getThrowableMessage(throwable,
                R.string.error_fetching_customers);
            userFeedback.error(errorMessage);
          }
        });
  }

  private void fetchArrangements() {
    // The arrangements are fetched for the unit that agencyPayment holds now, so the caller must
    // set the unit before calling this.
    final Observable<List<Arrangement>> arrangements = postService.get().getArrangements(agencyPayment.getOrganizationUnitId());
    arrangementsSubscription = AppObservable.bindActivity(this,
        arrangements)
        .subscribeOn(ioScheduler)
        .observeOn(mainThreadScheduler)
        .defaultIfEmpty(Collections.<Arrangement>emptyList())
        .doOnSubscribe(new Action0() {
          @Override
          public void call() {
            selectOUButton.setEnabled(false);
            //Postavi arrangements kao disebled dok traje call:
            selectArrangementButton.setEnabled(false);
          }
        })
        .doOnCompleted(new Action0() {
          @Override
          public void call() {
            //Enablaj arrangement dropdown
            selectArrangementButton.setEnabled(true);
          }
        })
        .subscribe(new Action1<List<Arrangement>>() {
          @Override
          public void call(final List<Arrangement> result) {
            // The list is cleared and refilled only when a result arrives. After an error it still
            // holds the previous unit's arrangements.
            paymentArrangements.clear();
            paymentArrangements.addAll(result);
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            final String errorMessage = getThrowableMessage(throwable,
                R.string.error_fetching_customers);
            userFeedback.error(errorMessage);
          }
        });
  }

  /**
   * The payment parameter is captured by the listener, but the request body is the agencyPayment
   * field as it stands at click time.
   */
  private View.OnClickListener createOkOnClickListener(final Payment payment,
                                                       final Long orderId) {
    return new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        final String authHeader = posPreferences.getUserAuthHeader().get();
        paymentSubscription = AppObservable.bindActivity(AgencyPaymentActivity.this,
            postService.get().orderAgencyPayment(authHeader, orderId, agencyPayment))
            .subscribeOn(ioScheduler)
            .observeOn(mainThreadScheduler)
            .doOnSubscribe(new Action0() {
              @Override
              public void call() {
                // OK stays off while the request is in flight, so a second tap cannot send the
                // same payment twice.
                okButton.setEnabled(false);
              }
            })
            .doOnError(new Action1<Throwable>() {
              // This runs only on error, so OK is not unlocked again after a success.
              @Override
              public void call(Throwable throwable) {
                okButton.setEnabled(true);
              }
            })
            .subscribe(new Action1<Message>() {
              @Override
              public void call(final Message message) {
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
                userFeedback.error(errorMessage);
                okButton.setEnabled(true);
              }
            });
      }
    };
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The null checks cover fetches that never started, for example when OK was never pressed.
    if (organizationalUnitsSubscription != null) {
      organizationalUnitsSubscription.unsubscribe();
    }
    if (agenciesSubscription != null) {
      agenciesSubscription.unsubscribe();
    }
    if (arrangementsSubscription != null) {
      arrangementsSubscription.unsubscribe();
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
