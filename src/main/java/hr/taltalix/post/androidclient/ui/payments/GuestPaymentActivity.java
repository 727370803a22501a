/*
 * Takes a guest charge for one order through three choices in a fixed order: accommodation
 * facility, then a room in it, then a guest, after which OK posts the payment. onStart builds one
 * GuestPayment from the PAYMENT extra, and each selection dialog writes its id into it.
 * fetchAccommodationUnits reads the facility id from it, and fetchGuests reads the facility and
 * unit ids, so each step depends on the one before. Buttons are switched on and off to move the
 * user forward, and OK stays off until a guest is picked. On success the message is printed and
 * the app returns to WorkingScreenActivity with a cleared stack. Back is disabled.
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

import hr.taltalix.pos.domain.commons.AccommodationFacility;
import hr.taltalix.pos.domain.commons.AccommodationFacilityUnit;
import hr.taltalix.pos.domain.commons.GenericStringFilter;
import hr.taltalix.pos.domain.commons.Guest;
import hr.taltalix.pos.domain.commons.GuestPayment;
import hr.taltalix.pos.domain.commons.Message;
import hr.taltalix.pos.domain.commons.Orders;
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

@ContentView(R.layout.payment_guest_layout)
public class GuestPaymentActivity extends RoboCustomActivity {

  @InjectView(R.id.payment_cancel_button) private Button cancelButton;
  @InjectView(R.id.payment_ok_button) private Button okButton;

  @InjectView(R.id.select_acc_button) private Button selectAccButton;
  @InjectView(R.id.select_room_button) private Button selectRoomButton;
  @InjectView(R.id.select_guest_button) private Button selectGuestButton;

  @InjectView(R.id.acc_facility_text_view) private TextView accFacilityUnitTextView;
  @InjectView(R.id.room_text_view) private TextView roomTextView;
  @InjectView(R.id.guest_text_view) private TextView guestTextView;

  @InjectView(R.id.order_total) private TextView orderTotal;

  /**
   * Facilities from the last fetch, with dialog positions indexing into it. Being non-empty also
   * tells onStart that the fetch has already delivered, so it is not repeated.
   */
  private final List<AccommodationFacility> paymentAccommodationFacilities = Lists.newArrayList();

  /**
   * This is shared by the three selection steps and the OK request, and it is filled one id at a
   * time as the user moves forward.
   */
  private GuestPayment guestPayment;

  /**
   * Each subscription field is overwritten by its next request and kept only so onDestroy can
   * unsubscribe.
   */
  private Subscription accommodationFacilitiesSubscription;
  private Subscription accommodationUnitSubscription;
  private Subscription guestsSubscription;
  private Subscription paymentSubscription;

  @Override protected void onCreate(final Bundle savedInstanceState) {
    // Fields marked InjectView are filled from payment_guest_layout during super.onCreate, so they
    // are only used after this call.
    super.onCreate(savedInstanceState);
    getWindow().addFlags(
        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // no auto lock
    eventBus.register(this);
    accFacilityUnitTextView.setRawInputType(InputType.TYPE_NULL);
    accFacilityUnitTextView.setFocusable(false);
    accFacilityUnitTextView.setEnabled(false);
    // OK starts disabled, and only picking a guest turns it on.
    okButton.setEnabled(false);

    // In the starting state the facility and room steps are open and the guest step is closed. The
    // room can therefore be searched against the preselected first facility without opening the
    // facility dialog.
    selectAccButton.setEnabled(true);
    selectRoomButton.setEnabled(true);
    selectGuestButton.setEnabled(false);

    accFacilityUnitTextView.setEnabled(false);
    roomTextView.setEnabled(true);

    orderTotal.setEnabled(false);
  }

  @Override protected void onStart() {
    super.onStart();

    final Orders order = intentFactory.loadExtra(getIntent(), IntentFactory.ORDER);
    final Payment payment = intentFactory.loadExtra(getIntent(), IntentFactory.PAYMENT);
    // Built from the PAYMENT extra on the first start and kept when the screen starts again. It
    // collects the facility, room and guest ids sent with the payment.
    if (guestPayment == null) {
      guestPayment = new GuestPayment(payment);
    }

    // A missing order or total shows zero and leaves OK without a listener, as the check further
    // down repeats the same test.
    if ((order != null) && (order.getTotal() != null)) {
      orderTotal.setText(Money.hrk(order.getTotal()).toString());
    } else {
      userFeedback.error(localeStringFactory.fetchResource(R.string.order_not_valid));
      orderTotal.setText(Money.ZERO.toString());
      okButton.setEnabled(false);
    }

    // The first facility returned is preselected, so the room step can run without opening the
    // facility dialog. Once the facilities have arrived, a new start keeps the choices made.
    if (paymentAccommodationFacilities.isEmpty()) {
      fetchAccommodationFacility();
    }

    // Picking a facility stores its id, closes the facility step and opens only the room step.
    // Because of that, the facility is fixed for the rest of this screen.
    selectAccButton.setOnClickListener(new OnClickListener() {
      @Override public void onClick(final View v) {

        userFeedback.listDialog(paymentAccommodationFacilities, new DialogInterface.OnClickListener() {
          @Override public void onClick(final DialogInterface dialog, final int which) {
            // which is the tapped position, e.g. 0 picks the first facility, the same one that was
            // preselected.
            final AccommodationFacility accommodationFacility = paymentAccommodationFacilities.get(which);
            accFacilityUnitTextView.setText(accommodationFacility.getName());
            guestPayment.setAccomodationFacilityId(accommodationFacility.getId());

            selectAccButton.setEnabled(false);
            selectRoomButton.setEnabled(true);
            selectGuestButton.setEnabled(false);

            accFacilityUnitTextView.setEnabled(false);
            roomTextView.setEnabled(true);
            guestTextView.setEnabled(false);
          }
        });

      }
    });

    selectRoomButton.setOnClickListener(new OnClickListener() {
      @Override public void onClick(final View v) {
        // Whatever is typed in the room field is sent as the filter as is. For example, typing 12
        // searches the stored facility's rooms with the filter 12.
        final String filter = roomTextView.getText().toString();
        fetchAccommodationUnits(filter, new Callback<List<AccommodationFacilityUnit>>() {
          @Override public void call(final List<AccommodationFacilityUnit> paymentAccommodationUnits) {
            // The dialog is built from the list this search returned, not from a field, so each
            // search shows only its own results.
            userFeedback.listDialog(paymentAccommodationUnits, new DialogInterface.OnClickListener() {
              @Override public void onClick(final DialogInterface dialog, final int which) {
                final AccommodationFacilityUnit accommodationFacilityUnit = paymentAccommodationUnits.get(which);
                roomTextView.setText(accommodationFacilityUnit.getName());
                // The unit id stored here scopes the guest search that follows.
                guestPayment.setAccomodationUnitId(accommodationFacilityUnit.getId());

                // Once a room is picked, only the guest step stays open.
                selectAccButton.setEnabled(false);
                selectRoomButton.setEnabled(false);
                selectGuestButton.setEnabled(true);

                accFacilityUnitTextView.setEnabled(false);
                roomTextView.setEnabled(false);
                guestTextView.setEnabled(true);
              }
            });
          }
        });
      }
    });

    selectGuestButton.setOnClickListener(new OnClickListener() {
      @Override public void onClick(final View v) {

        // The typed guest text is the filter, and the search is narrowed by the facility and unit
        // ids stored in the earlier steps.
        final String filter = guestTextView.getText().toString();
        fetchGuests(filter, new Callback<List<Guest>>() {
          @Override public void call(final List<Guest> paymentGuests) {
            userFeedback.listDialog(paymentGuests, new DialogInterface.OnClickListener() {
              @Override public void onClick(final DialogInterface dialog, final int which) {
                final Guest guest = paymentGuests.get(which);
                guestTextView.setText(guest.screenDisplay());
                // Picking a guest fills the last id that the payment needs.
                guestPayment.setGuestId(guest.getId());

                // All selection controls close and OK opens, so the choices can only be changed by
                // leaving through Cancel.
                selectAccButton.setEnabled(false);
                selectRoomButton.setEnabled(false);
                selectGuestButton.setEnabled(false);

                accFacilityUnitTextView.setEnabled(false);
                roomTextView.setEnabled(false);
                guestTextView.setEnabled(false);

                okButton.setEnabled(true);
              }
            });
          }
        });
      }

    });

    if ((order != null) && (order.getTotal() != null)) {
      // The listener is attached only for a valid order, and the order id is captured at this
      // start.
      okButton.setOnClickListener(createOkOnClickListener(payment, order.getId()));
    }
    cancelButton.setOnClickListener(new OnClickListener() {
      @Override public void onClick(final View v) {
        finish();

      }
    });
  }

  private void fetchAccommodationFacility() {
    // Facilities are fetched on ioScheduler and delivered on mainThreadScheduler, bound to this
    // activity. If the source completes without a list, defaultIfEmpty makes the subscriber
    // receive an empty one.
    accommodationFacilitiesSubscription = AppObservable.bindActivity(this, postService.get().getAccomodationFacilities())
                                                      .subscribeOn(ioScheduler).observeOn(mainThreadScheduler)
                                                      .defaultIfEmpty(Collections.<AccommodationFacility>emptyList())
                                                      .doOnSubscribe(new Action0() {
          @Override public void call() {
            selectAccButton.setEnabled(false);
          }
        }).doOnCompleted(new Action0() {
          // The facility button reopens only on normal completion, not after an error.
          @Override public void call() {
            selectAccButton.setEnabled(true);
          }
        }).subscribe(new Action1<List<AccommodationFacility>>() {
          @Override public void call(final List<AccommodationFacility> accommodationFacilities) {
            // The list is replaced, and then the first facility is preselected by showing its name
            // and storing its id. For example, with three results, entry 0 is stored. With no
            // results nothing is preselected and the stored facility id is not touched here.
            paymentAccommodationFacilities.clear();
            paymentAccommodationFacilities.addAll(accommodationFacilities);

            if (accommodationFacilities.size() > 0) {
              final AccommodationFacility accommodationFacility = accommodationFacilities.get(0);
              accFacilityUnitTextView.setText(accommodationFacility.getName());
              guestPayment.setAccomodationFacilityId(accommodationFacility.getId());
            }
          }
        }, new Action1<Throwable>() {
          @Override public void call(final Throwable throwable) {
            final String errorMessage = getThrowableMessage(throwable, R.string.error_fetching_customers);
            userFeedback.error(errorMessage);
          }
        });
  }

  /**
   * Searches rooms of the facility currently stored in guestPayment that match the filter, and
   * hands the result to the callback on the main thread. The caller's callback opens the dialog.
   */
  private void fetchAccommodationUnits(final String filter, final Callback<List<AccommodationFacilityUnit>> callback) {
    final String authorization = posPreferences.getUserAuthHeader().get();
    // This reads whatever facility id is stored at click time, either the preselected one or the
    // one picked in the dialog.
    final Long accommodationFacilityId = guestPayment.getAccomodationFacilityId();

    final GenericStringFilter genericStringFilter = new GenericStringFilter();
    genericStringFilter.setFilter(filter);

    final Observable<List<AccommodationFacilityUnit>> source = postService.get()
                                     .filterRooms(authorization, accommodationFacilityId, genericStringFilter);

    // If the search completes without emitting, defaultIfEmpty makes the callback still run, with
    // an empty list.
    accommodationUnitSubscription = AppObservable.bindActivity(this, source)
                                                .subscribeOn(ioScheduler).observeOn(mainThreadScheduler)
                                                .defaultIfEmpty(Collections.<AccommodationFacilityUnit>emptyList())
                                                .doOnSubscribe(new Action0() {
          @Override public void call() {
            selectRoomButton.setEnabled(false);
          }
        }).doOnCompleted(new Action0() {
          @Override public void call() {
            selectRoomButton.setEnabled(true);
          }
        }).subscribe(new Action1<List<AccommodationFacilityUnit>>() {
          @Override public void call(final List<AccommodationFacilityUnit> accommodationFacilityUnits) {
            callback.call(accommodationFacilityUnits);
          }
        }, new Action1<Throwable>() {
          // On failure the room button is turned back on so the search can be retried.
          @Override public void call(final Throwable throwable) {
            final String errorMessage = getThrowableMessage(throwable, R.string.error_fetching_customers);
            userFeedback.error(errorMessage);
            selectRoomButton.setEnabled(true);
          }
        });
  }

  /**
   * Follows the same pattern as the room search, but the result is scoped by both the facility and
   * unit ids. Its error handler only shows a message.
   */
  private void fetchGuests(final String filter, final Callback<List<Guest>> callback) {

    final String authorization = posPreferences.getUserAuthHeader().get();
    final Long accommodationFacilityId = guestPayment.getAccomodationFacilityId();
    final Long unitId = guestPayment.getAccomodationUnitId();

    final GenericStringFilter genericStringFilter = new GenericStringFilter();
    genericStringFilter.setFilter(filter);
    final Observable<List<Guest>> source = postService.get()
                                     .filterGuests(authorization, accommodationFacilityId, unitId, genericStringFilter);
    // Completion turns the guest button back on, so after a list is shown the user can search
    // again with a new filter.
    guestsSubscription = AppObservable.bindActivity(this, source).
                                                                  subscribeOn(ioScheduler).observeOn(mainThreadScheduler)
                                        .defaultIfEmpty(Collections.<Guest>emptyList()).doOnSubscribe(new Action0() {
          @Override public void call() {
            selectGuestButton.setEnabled(false);
          }
        }).doOnCompleted(new Action0() {
          @Override public void call() {
            selectGuestButton.setEnabled(true);
          }
        }).subscribe(new Action1<List<Guest>>() {
          @Override public void call(final List<Guest> guests) {
            callback.call(guests);
          }
        }, new Action1<Throwable>() {
          @Override public void call(final Throwable throwable) {
            final String errorMessage = getThrowableMessage(throwable, R.string.error_fetching_customers);
            userFeedback.error(errorMessage);
          }
        });
  }

  /**
   * Each click builds a new request from the current guestPayment. OK is off while the request is
   * in flight, and both doOnError and the error handler turn it back on so the payment can be
   * retried.
   */
  private OnClickListener createOkOnClickListener(final Payment payment, final Long orderId) {
    return new OnClickListener() {
      @Override public void onClick(final View v) {
        final String authHeader = posPreferences.getUserAuthHeader().get();
        paymentSubscription = AppObservable.bindActivity(GuestPaymentActivity.this, postService.get().orderGuestPayment(authHeader, orderId, guestPayment))
                                           .subscribeOn(ioScheduler).observeOn(mainThreadScheduler)
                                           .doOnSubscribe(new Action0() {
              @Override public void call() {
                okButton.setEnabled(false);
              }
            }).doOnError(new Action1<Throwable>() {
              @Override public void call(final Throwable throwable) {
                okButton.setEnabled(true);
              }
            }).subscribe(new Action1<Message>() {
              // On success the returned message is printed, a toast is shown, and the stack is
              // cleared back to WorkingScreenActivity.
              @Override public void call(final Message message) {
                printer.printMessageContent(message);
                userFeedback.shortToast(localeStringFactory.fetchResource(R.string.order_paid_success));
                okButton.setEnabled(false);
                intentFactory.goToActivityClearActivityStack(WorkingScreenActivity.class);
              }
            }, new Action1<Throwable>() {
              @Override public void call(final Throwable throwable) {
                final String errorMessage = getThrowableMessage(throwable, R.string.error_card_payment);
                userFeedback.error(errorMessage);
                okButton.setEnabled(true);
              }
            });
      }
    };
  }

  @Override
  protected void onDestroy() {
    // Every subscription still held is unsubscribed, so the callbacks of pending requests stop
    // running once the activity is destroyed.
    super.onDestroy();

    if (accommodationFacilitiesSubscription != null) {
      accommodationFacilitiesSubscription.unsubscribe();
    }

    if (accommodationUnitSubscription != null) {
      accommodationUnitSubscription.unsubscribe();
    }

    if (guestsSubscription != null) {
      guestsSubscription.unsubscribe();
    }

    if (paymentSubscription != null) {
      paymentSubscription.unsubscribe();
    }
  }

  @Override public void onBackPressed() {
    /*Turning off back button in this activity*/
  }
}
