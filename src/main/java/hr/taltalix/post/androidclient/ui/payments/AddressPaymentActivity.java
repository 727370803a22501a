/*
 * Lets the user pick an organizational unit, an address and an arrangement for an order and then
 * send an address payment for it. The order and payment arrive as intent extras, and every pick is
 * written into one AddressPayment that survives restarts of the screen. Loading the units selects
 * the first one and loads its arrangements; addresses are searched on demand with the text typed
 * in the address field and offered in a list dialog. Buttons are switched on and off as requests
 * start and finish. A successful payment prints the server's message and moves on to the working
 * screen.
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

import hr.taltalix.pos.domain.commons.Address;
import hr.taltalix.pos.domain.commons.AddressPayment;
import hr.taltalix.pos.domain.commons.Arrangement;
import hr.taltalix.pos.domain.commons.GenericStringFilter;
import hr.taltalix.pos.domain.commons.Message;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.OrganizationalUnit;
import hr.taltalix.pos.domain.commons.Payment;
import hr.taltalix.pos.domain.commons.value.Money;
import hr.taltalix.post.androidclient.PostService;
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
import rx.android.view.OnClickEvent;
import rx.android.view.ViewObservable;
import rx.functions.Action0;
import rx.functions.Action1;

/**
 * Activity where the user selects the organizational unit, address and arrangement for the order.
 */
@ContentView(R.layout.payment_address_layout)
public class AddressPaymentActivity extends RoboCustomActivity {

    /**
     * Filled by fetchOrganizationalUnits; the unit dialog shows this list and reads the tapped
     * entry back from it by position.
     */
    private final List<OrganizationalUnit> paymentOrganizationalUnits = Lists.newArrayList();
    /**
     * Holds only the arrangements of the current unit; each fetchArrangements clears and refills
     * it, and the arrangement dialog reads picks from it by position.
     */
    private final List<Arrangement> paymentArrangements = Lists.newArrayList();
    /**
     * Request body of the payment: the three pickers write their ids into it and the OK listener
     * sends it as it stands at click time.
     */
    private AddressPayment addressPayment;

    @InjectView(R.id.organizational_unit_text_view)
    private TextView organizationalUnitTextView;

    @InjectView(R.id.address_text_view)
    private TextView addressTextView;

    @InjectView(R.id.arrangement_text_view)
    private TextView arrangementTextView;

    @InjectView(R.id.order_total)
    private TextView orderTotal;

    @InjectView(R.id.select_ou_button)
    private Button selectOUButton;

    @InjectView(R.id.select_address_button)
    private Button selectAddressButton;

    @InjectView(R.id.select_arrangement_button)
    private Button selectArrangementButton;

    @InjectView(R.id.payment_ok_button)
    private Button okButton;

    @InjectView(R.id.payment_cancel_button)
    private Button cancelButton;

    private Subscription organizationalUnitsSubscription;
    private Subscription organizationalUnitClicksSubscription;
    private Subscription addressesSubscription;
    private Subscription arrangementsSubscription;
    private Subscription paymentSubscription;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        eventBus.register(this);

        // The unit and arrangement fields are display only, with no keyboard, no focus and
        // disabled, so their text comes only from picks. The address field stays editable because
        // its text is used as the search filter.
        organizationalUnitTextView.setRawInputType(InputType.TYPE_NULL);
        organizationalUnitTextView.setFocusable(false);
        organizationalUnitTextView.setEnabled(false);

        arrangementTextView.setRawInputType(InputType.TYPE_NULL);
        arrangementTextView.setFocusable(false);
        arrangementTextView.setEnabled(false);

        // Starting state: only the unit can be chosen. The address button is enabled when the unit
        // request completes, the arrangement button when arrangements finish loading, and OK after
        // an address or an arrangement is picked.
        okButton.setEnabled(false);
        selectAddressButton.setEnabled(false);
        selectArrangementButton.setEnabled(false);
    }


    @Override
    protected void onStart() {
        super.onStart();
        
        // Either extra may be missing; a missing order or total is handled below, while the
        // payment goes straight into the AddressPayment constructor.
        final Orders order = intentFactory.loadExtra(getIntent(), IntentFactory.ORDER);
        final Payment payment = intentFactory.loadExtra(getIntent(), IntentFactory.PAYMENT);

        // Built on the first start from the "PAYMENT" extra and kept when the screen starts
        // again. The selected unit, address and arrangement ids are stored in it.
        if (addressPayment == null) {
            addressPayment = new AddressPayment(payment);
        }

        if (order != null && order.getTotal() != null) {
            orderTotal.setText(Money.hrk(order.getTotal()).toString());
        } else {
            // The screen stays open with a zero total and OK disabled so the user sees the error
            // and can leave with cancel.
            userFeedback.error(localeStringFactory.fetchResource(R.string.order_not_valid));
            orderTotal.setText(Money.ZERO.toString());
            okButton.setEnabled(false);
        }

        // Once the units have arrived, a new start keeps the choices made.
        if (paymentOrganizationalUnits.isEmpty()) {
            fetchOrganizationalUnits();
        }
        
        // Picking a unit replaces the arrangement list with that unit's arrangements, and drops
        // the arrangement picked for the previous unit. The click subscription of an earlier start
        // is ended first, so one tap opens one dialog.
        if (organizationalUnitClicksSubscription != null) {
            organizationalUnitClicksSubscription.unsubscribe();
        }
        organizationalUnitClicksSubscription = ViewObservable.clicks(selectOUButton).subscribe(new Action1<OnClickEvent>() {

            @Override
            public void call(final OnClickEvent onClickEvent) {
                userFeedback.listDialog(paymentOrganizationalUnits, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // The position given by the dialog indexes the same list the dialog
                        // showed, so that list has to stay unchanged while the dialog is open.
                        final OrganizationalUnit selectedOrganizationalUnit = paymentOrganizationalUnits.get(which);
                        organizationalUnitTextView.setText(selectedOrganizationalUnit.getName());
                        addressPayment.setOrganizationUnitId(selectedOrganizationalUnit.getId());
                        arrangementTextView.setText("");
                        addressPayment.setArrangementId(null);
                        // OK is turned off because the arrangement was just cleared; picking an
                        // address or a new arrangement turns it back on.
                        okButton.setEnabled(false);
                        fetchArrangements();
                    }
                });
            }
            
        });

        // Each tap sends a new search, filtered by the current address text and limited to the
        // unit id held in addressPayment at that moment.
        selectAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                fetchAddressesCallback(addressTextView.getText().toString(), new Callback<List<Address>>() {
                    @Override
                    public void call(final List<Address> paymentAddresses) {
                        userFeedback.listDialog(paymentAddresses, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                final Address selectedAddress = paymentAddresses.get(which);
                                addressTextView.setText(selectedAddress.getName());
                                addressPayment.setAddressId(selectedAddress.getId());
                                // After an address is picked its button and field are locked, so
                                // the address can no longer be changed on this screen and its text
                                // is no longer edited as a filter.
                                selectAddressButton.setEnabled(false);
                                addressTextView.setEnabled(false);
                                okButton.setEnabled(true);
                            }
                        });

                    }
                });
            }
        });


        selectArrangementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The dialog shows whatever the last arrangement fetch stored, which is an empty
                // list when the unit has no arrangements.
                userFeedback.listDialog(paymentArrangements, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        final Arrangement selectedArrangement = paymentArrangements.get(which);
                        arrangementTextView.setText(selectedArrangement.getName());
                        addressPayment.setArrangementId(selectedArrangement.getId());
                        // The arrangement button is locked after a pick; choosing another unit
                        // enables it again once that unit's arrangements have loaded.
                        selectArrangementButton.setEnabled(false);
                        okButton.setEnabled(true);
                    }
                });
            }
        });
        
        // Without an order or its total the OK button gets no listener, so no payment can be sent.
        if (order != null && order.getTotal() != null) {
            okButton.setOnClickListener(createOkOnClickListener(order.getId()));
        }
        
        // Cancel is the only way off this screen before paying, since back presses are ignored.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                AddressPaymentActivity.this.finish();
            }
        });
    }

    /**
     * Units are requested without an auth header, unlike the address and payment requests. An
     * empty response becomes an empty list, which leaves the unit unset and skips the arrangement
     * fetch.
     */
    private void fetchOrganizationalUnits() {
        final Observable<List<OrganizationalUnit>> postServiceObservable = postService.get().getOrganizationalUnits();
        organizationalUnitsSubscription = AppObservable.bindActivity(AddressPaymentActivity.this, postServiceObservable).subscribeOn(ioScheduler)
                .observeOn(mainThreadScheduler).defaultIfEmpty(Collections.<OrganizationalUnit>emptyList())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        selectOUButton.setEnabled(false);
                    }
                }).doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        // On completion the unit and address pickers open, while arrangements stay
                        // locked until their own fetch completes.
                        AddressPaymentActivity.this.selectOUButton.setEnabled(true);
                        AddressPaymentActivity.this.selectAddressButton.setEnabled(true);
                        AddressPaymentActivity.this.selectArrangementButton.setEnabled(false);
                    }
                }).subscribe(new Action1<List<OrganizationalUnit>>() {
                    @Override
                    public void call(final List<OrganizationalUnit> organizationalUnits) {
                        // The list is refilled in place rather than replaced, because the click
                        // handler set up in onStart reads this same field.
                        paymentOrganizationalUnits.clear();
                        paymentOrganizationalUnits.addAll(organizationalUnits);
                        if (organizationalUnits.size() > 0) {
                            // The first unit is chosen by default: its name is shown, its id
                            // stored and its arrangements requested straight away, so the user
                            // only opens the unit dialog to change it.
                            final OrganizationalUnit organizationalUnit = organizationalUnits.get(0);
                            organizationalUnitTextView.setText(organizationalUnit.getName());
                            addressPayment.setOrganizationUnitId(organizationalUnit.getId());
                            fetchArrangements();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable throwable) {
                        final String errorMessage = getThrowableMessage(throwable, R.string.error_fetching_customers);
                        userFeedback.error(errorMessage);
                    }
                });
    }

    /**
     * The caller decides what happens with the result; onStart passes a callback that opens the
     * address dialog. An empty response becomes an empty list and still reaches the callback.
     */
    private void fetchAddressesCallback(final String addressFilter, final Callback<List<Address>> callback) {
        final String authorization = posPreferences.getUserAuthHeader().get();
        final Long organizationUnitId = addressPayment.getOrganizationUnitId();
        final GenericStringFilter filter = new GenericStringFilter();
        filter.setFilter(addressFilter);
        final Observable<List<Address>> postServiceObservable = postService.get().filterAddresses(authorization,
                organizationUnitId, filter);
        addressesSubscription = AppObservable.bindActivity(AddressPaymentActivity.this, postServiceObservable).subscribeOn(ioScheduler)
                .observeOn(mainThreadScheduler).defaultIfEmpty(Collections.<Address>emptyList())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Both buttons are off while the search runs, so the unit cannot change
                        // mid-search and a second search cannot start.
                        selectOUButton.setEnabled(false);
                        selectAddressButton.setEnabled(false);
                    }
                }).doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                    	selectAddressButton.setEnabled(true);
                    }
                }).subscribe(new Action1<List<Address>>() {
                    @Override
                    public void call(final List<Address> addresses) {
                        callback.call(addresses);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable throwable) {
                        final String errorMessage = getThrowableMessage(throwable, R.string.error_fetching_customers);
                        userFeedback.error(errorMessage);
                        // doOnCompleted does not run on failure, so the address button is
                        // re-enabled here to allow another search.
                        selectAddressButton.setEnabled(true);
                    }
                });
    }
    
    /**
     * Uses the unit id currently in addressPayment, so callers set that id first; both callers do
     * so just before calling.
     */
    private void fetchArrangements() {
        final Observable<List<Arrangement>> postServiceObservable = postService.get().getArrangements(addressPayment.getOrganizationUnitId());
        arrangementsSubscription = AppObservable.bindActivity(AddressPaymentActivity.this, postServiceObservable).subscribeOn(ioScheduler)
                .observeOn(mainThreadScheduler).defaultIfEmpty(Collections.<Arrangement>emptyList())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // The unit picker is locked while arrangements load, so the arrangement
                        // list cannot be filled for a unit that is no longer selected.
                        selectOUButton.setEnabled(false);
                        selectArrangementButton.setEnabled(false);
                    }
                }).doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        AddressPaymentActivity.this.selectArrangementButton.setEnabled(true);
                    }
                }).subscribe(new Action1<List<Arrangement>>() {
                    @Override
                    public void call(final List<Arrangement> arrangements) {
                        // Clearing first means the dialog never mixes arrangements of the previous
                        // unit with those of the new one.
                        paymentArrangements.clear();
                        paymentArrangements.addAll(arrangements);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable throwable) {
                        final String errorMessage = getThrowableMessage(throwable, R.string.error_fetching_customers);
                        userFeedback.error(errorMessage);
                    }
                });
    }
    
    /**
     * The order id is fixed when onStart builds the listener, while addressPayment is read at
     * click time, so the latest picks are the ones sent.
     */
    private View.OnClickListener createOkOnClickListener(final Long orderId){
        return new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
            	final String authHeader = posPreferences.getUserAuthHeader().get();
                final Observable<Message> postServiceObservable = postService.get().orderAddressPayment(authHeader, orderId, addressPayment);
                paymentSubscription = AppObservable.bindActivity(AddressPaymentActivity.this, postServiceObservable).subscribeOn(ioScheduler)
                        .observeOn(mainThreadScheduler).doOnSubscribe(new Action0() {
                            @Override
                            public void call() {
                                // OK is off while the request is pending, so repeated taps send a
                                // single payment.
                                okButton.setEnabled(false);
                            }
                        }).doOnError(new Action1<Throwable>() {
                            @Override
                            public void call(final Throwable throwable) {
                                // Both this and the error handler below turn OK back on, so the
                                // user can retry after a failed payment.
                                okButton.setEnabled(true);
                            }
                        }).subscribe(new Action1<Message>() {
                            @Override
                            public void call(final Message message) {
                                // The server's message is printed first, then the success toast is
                                // shown and the app moves to WorkingScreenActivity.
                                printer.printMessageContent(message);
                                userFeedback.shortToast(localeStringFactory.fetchResource(R.string.order_paid_success));
                                okButton.setEnabled(false);
                                intentFactory.goToActivityClearActivityStack(WorkingScreenActivity.class);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(final Throwable throwable) {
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
        // Ends any pending request so a late callback does not touch views of a destroyed
        // activity; the unit-click subscription is not among those ended here.
        super.onDestroy();
        if(organizationalUnitsSubscription != null){organizationalUnitsSubscription.unsubscribe();}
        if(addressesSubscription != null){addressesSubscription.unsubscribe();}
        if(arrangementsSubscription != null){arrangementsSubscription.unsubscribe();}
        if(paymentSubscription != null){paymentSubscription.unsubscribe();}

    }
    
    /**
     * Overriding without calling super keeps the back key from finishing the activity.
     */
    @Override
    public void onBackPressed() {
        // do not handle the back button press
    }
}
