/*
 * Lets a cashier settle an order by charging it to a hotel guest. The screen loads organizational
 * units, and the user picks one. The user then finds a guest, either by typing room and name
 * filters or by reading a payment card, and finally sends the payment. Each server call runs on
 * the I/O scheduler, is bound to the activity and delivers its results on the main thread; each is
 * kept in its own subscription field so onDestroy can cancel it. A single OperaPayment, built from
 * the payment extra, collects the chosen unit id and the chosen guest's data before OK posts it
 * for the order. Buttons open step by step: a unit opens guest search and paycard, and a chosen
 * guest opens OK.
 */
package hr.taltalix.post.androidclient.ui.payments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.common.base.Predicate;
import com.google.common.collect.Lists;

import hr.taltalix.pos.domain.commons.Message;
import hr.taltalix.pos.domain.commons.OperaGuest;
import hr.taltalix.pos.domain.commons.OperaPayment;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.OrganizationalUnit;
import hr.taltalix.pos.domain.commons.PaycardOperaGuestFilter;
import hr.taltalix.pos.domain.commons.PaycardOperaGuestFilterBuilder;
import hr.taltalix.pos.domain.commons.Payment;
import hr.taltalix.pos.domain.commons.TrackData;
import hr.taltalix.pos.domain.commons.TrackDataStringWrapper;
import hr.taltalix.pos.domain.commons.builder.OperaGuestBuilder;
import hr.taltalix.pos.domain.commons.value.Money;
import hr.taltalix.post.androidclient.R;
import hr.taltalix.post.androidclient.RoboCustomActivity;
import hr.taltalix.post.androidclient.ui.workingscreen.WorkingScreenActivity;
import hr.taltalix.post.androidclient.util.Callback;
import hr.taltalix.post.androidclient.util.IntentFactory;
import hr.taltalix.post.androidclient.util.MsrCardPartnertechParser;
import hr.taltalix.post.androidclient.util.print.msr.CallbackMsrMessageHandler;
import hr.taltalix.post.androidclient.util.print.msr.InfoMsrHandler;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import rx.Subscription;
import rx.android.app.AppObservable;
import rx.functions.Action0;
import rx.functions.Action1;

@ContentView(R.layout.payment_opera_layout)
public class OperaPaymentActivity extends RoboCustomActivity {

	@InjectView(R.id.organizational_unit_text_view)
	private TextView organizationalUnitTextView;
	@InjectView(R.id.select_ou_button)
	private Button selectOUButton;
	@InjectView(R.id.payard_button)
	private Button paycardButton;
	@InjectView(R.id.room_text_view)
	private TextView roomTextView;
	@InjectView(R.id.guest_text_view)
	private TextView guestTextView;
	@InjectView(R.id.select_guest_button)
	private Button selectGuestButton;
	@InjectView(R.id.order_total)
	private TextView orderTotal;
	@InjectView(R.id.payment_cancel_button)
	private Button cancelButton;
	@InjectView(R.id.payment_ok_button)
	private Button okButton;

	/**
	 * The unit dialog hands back an index into this list, so the dialog and its click handler must
	 * read the same list instance, which is why it is final and only cleared and refilled.
	 */
	private final List<OrganizationalUnit> paymentOrganizationalUnits = Lists.newArrayList();
	/**
	 * Collects the unit id and the chosen guest's data for the OK request; its id is also sent as
	 * the payment method id in both guest searches.
	 */
	private OperaPayment operaPayment;

	private InfoMsrHandler msrHandler;
	private MsrCardPartnertechParser msrCardPartnertechParser;

	/**
	 * One subscription per kind of server call. Each is overwritten when its call starts again and
	 * cancelled in onDestroy.
	 */
	private Subscription operaGuestsSubscription;
	private Subscription organizationalUnitsSubscription;
	private Subscription paycardOperaGuestFilterSubscriber;
	private Subscription paymentSubscription;

	@Inject
	public void setMsrHandler(InfoMsrHandler msrHandler) {
		this.msrHandler = msrHandler;
	}

	@Inject
	public void setMsrCardPartnertechParser(MsrCardPartnertechParser msrCardPartnertechParser) {
		this.msrCardPartnertechParser = msrCardPartnertechParser;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		eventBus.register(this);

		// Until a unit is known, the guest filters, paycard, search and OK stay disabled. The unit
		// text cannot be typed and is only filled by the dialog or by the first fetched unit.
		organizationalUnitTextView.setRawInputType(InputType.TYPE_NULL);
		organizationalUnitTextView.setFocusable(false);
		organizationalUnitTextView.setEnabled(false);

		roomTextView.setEnabled(false);
		guestTextView.setEnabled(false);
		paycardButton.setEnabled(false);
		okButton.setEnabled(false);
		selectGuestButton.setEnabled(false);
	}

	@Override
	protected void onStart() {
		super.onStart();

		final Orders order = intentFactory.loadExtra(getIntent(), IntentFactory.ORDER);
		Payment payment = intentFactory.loadExtra(getIntent(), IntentFactory.PAYMENT);
		// Built on the first onStart and kept, so a unit or guest chosen earlier stays when the
		// screen comes back to the front.
		if (operaPayment == null) {
			operaPayment = new OperaPayment(payment);
		}

		// The total is formatted with Money.hrk. Without an order or a total, an error is shown,
		// zero is displayed and OK stays disabled.
		if (order != null && order.getTotal() != null) {
			orderTotal.setText(Money.hrk(order.getTotal()).toString());
		} else {
			userFeedback.error(localeStringFactory.fetchResource(R.string.order_not_valid));
			orderTotal.setText(Money.ZERO.toString());
			okButton.setEnabled(false);
		}

		// Fetched only while the list is still empty, because a successful fetch preselects the
		// first unit and would otherwise overwrite a unit the user chose before leaving the
		// screen.
		if (paymentOrganizationalUnits.isEmpty()) {
			fetchOrganizationalUnits();
		}

		selectOUButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {

				userFeedback.listDialog(paymentOrganizationalUnits, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialogInterface, int i) {
						// The index i comes from the dialog built over paymentOrganizationalUnits,
						// so it maps back to the same unit. Choosing any unit opens the guest
						// filters, paycard and search.
						OrganizationalUnit organizationalUnit = paymentOrganizationalUnits.get(i);
						organizationalUnitTextView.setText(organizationalUnit.getName());
						operaPayment.setOrganizationUnitId(organizationalUnit.getId());
						paycardButton.setEnabled(true);
						roomTextView.setEnabled(true);
						guestTextView.setEnabled(true);
						selectGuestButton.setEnabled(true);
					}
				});
			}
		});

		selectGuestButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				// Search and paycard do nothing without an order, since both guest lookups send
				// its id.
				if (order == null) {
					return;
				}

				// The room and guest texts are sent as filters. The unit id is the one set by the
				// dialog or by the first fetched unit.
				fetchOperaGuests(order.getId(), operaPayment.getOrganizationUnitId(), roomTextView.getText().toString(), guestTextView.getText().toString());
			}
		});

		paycardButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				if (order == null) {
					return;
				}

				// A new handler is made on each tap. Its callback starts the paycard search once
				// the reader delivers track data.
				CallbackMsrMessageHandler msrMessageHandler = new CallbackMsrMessageHandler(userFeedback);
				msrMessageHandler.setCallback(new Callback<TrackDataStringWrapper>() {
					@Override public void call(final TrackDataStringWrapper trackData) {
						searchPaycardGuest(trackData, order.getId());
					}
				});

				// In passthrough mode, the card data comes as a string in the paycard dialog, and
				// the parser splits it into three tracks. Otherwise the reader handler is rebuilt
				// and starts looking for devices.
				if (posPreferences.getIsMSRPassthrough()) {
					userFeedback.showPaycardDialog(new Predicate<String>() {
						@Override public boolean apply(String s) {
							msrCardPartnertechParser.parse(s);
							// Each track string becomes bytes in the platform default charset
							// before it is wrapped for the search.
							byte[] msrTrack1 = msrCardPartnertechParser.getTrack1Content().getBytes();
							byte[] msrTrack2 = msrCardPartnertechParser.getTrack2Content().getBytes();
							byte[] msrTrack3 = msrCardPartnertechParser.getTrack3Content().getBytes();
							TrackData trackData = new TrackData(msrTrack1, msrTrack2, msrTrack3);
							TrackDataStringWrapper trackDataStringWrapper = new TrackDataStringWrapper(trackData);
							searchPaycardGuest(trackDataStringWrapper, order.getId());

							return true;
						}
					});
				} else {
					// The reader of an earlier tap is released before a new one is made.
					msrHandler.destroy();
					msrHandler.setMsrMessageHandler(msrMessageHandler);
					msrHandler.create();
					msrHandler.findBluetoothPrinters();
				}
			}
		});

		// Without an order or its total the OK button gets no listener, so no payment can be sent.
		if (order != null && order.getTotal() != null) {
			okButton.setOnClickListener(createOkOnClickListener(order.getId()));
		}

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * Looks up guests tied to the read card within the current unit. Each guest the server emits
	 * opens the same choice dialog as the text search, wrapped in a one-item list. Each call
	 * replaces the stored subscription.
	 */
	private void searchPaycardGuest(TrackDataStringWrapper trackDataStringWrapper, Long orderId) {
		String authorization = posPreferences.getUserAuthHeader().get();
		Long paymentId = operaPayment.getId();
		Long organizationUnitId = operaPayment.getOrganizationUnitId();
		PaycardOperaGuestFilter paycardOperaGuestFilter = PaycardOperaGuestFilterBuilder
				.create()
				.setOrderId(orderId)
				.setPaymentMethodId(paymentId)
				.setTrackDataStringWrapper(trackDataStringWrapper)
				.createPaycardOperaGuestFilter();
		// The unit button is locked while the request runs. After a completed search, the unit,
		// paycard and search buttons all stay disabled, leaving the guest dialog as the way
		// forward.
		paycardOperaGuestFilterSubscriber =
				AppObservable.bindActivity(this, postService.get().searchPaycardOperaGuests(authorization, organizationUnitId, paycardOperaGuestFilter))
						.subscribeOn(ioScheduler)
						.observeOn(mainThreadScheduler)
						.doOnSubscribe(new Action0() {
							@Override public void call() {
								selectOUButton.setEnabled(false);
							}
						})
						.doOnCompleted(new Action0() {
							@Override public void call() {
								selectOUButton.setEnabled(false);
								paycardButton.setEnabled(false);
								selectGuestButton.setEnabled(false);
							}
						})
						.subscribe(new Action1<OperaGuest>() {
							@Override public void call(OperaGuest operaGuest) {
								showOperaGuestsDialog(Lists.newArrayList(operaGuest));
							}
						}, new Action1<Throwable>() {
							// On error the completion step does not run, so paycard and search
							// stay usable for another try, and the unit can be changed again.
							@Override public void call(Throwable throwable) {
								String errorMessage = getThrowableMessage(throwable, R.string.error_fetching_opera_guests);
								userFeedback.error(errorMessage);
								selectOUButton.setEnabled(true);
							}
						});
	}

	/**
	 * Sends the room and name filters, the order id and the payment method id as a sample
	 * OperaGuest to the search for the given unit id, then offers the returned list for a choice.
	 * A search that emits nothing still reaches showOperaGuestsDialog, with an empty list.
	 */
	private void fetchOperaGuests(Long orderId, Long id, String roomFilter, String guestFilter) {
		final OperaGuest operaGuest = OperaGuestBuilder.create()
				.setGuestName(guestFilter)
				.setRoomNumber(roomFilter)
				.setOrderId(orderId)
				.setPaymentMethodId(operaPayment.getId())
				.create();

		final String authorization = posPreferences.getUserAuthHeader().get();
		operaGuestsSubscription =
				AppObservable.bindActivity(this, postService.get().searchOperaGuests(authorization, id, operaGuest))
						.subscribeOn(ioScheduler)
						.observeOn(mainThreadScheduler)
						.defaultIfEmpty(Collections.<OperaGuest>emptyList())
						.doOnSubscribe(new Action0() {
							@Override public void call() {
								selectOUButton.setEnabled(false);
							}
						})
						.doOnCompleted(new Action0() {
							@Override public void call() {
								selectOUButton.setEnabled(false);
								paycardButton.setEnabled(false);
								selectGuestButton.setEnabled(false);
							}
						})
						.subscribe(new Action1<List<OperaGuest>>() {
							@Override public void call(final List<OperaGuest> operaGuests) {
								showOperaGuestsDialog(operaGuests);
							}
						}, new Action1<Throwable>() {
							@Override public void call(Throwable throwable) {
								String errorMessage = getThrowableMessage(throwable, R.string.error_fetching_opera_guests);
								userFeedback.error(errorMessage);
								selectOUButton.setEnabled(true);
							}
						});
	}

	/**
	 * Picking a guest fills the room and name fields, copies the guest into operaPayment and
	 * enables OK. The search and filters are then locked, so a later search cannot replace the
	 * chosen guest before payment.
	 */
	private void showOperaGuestsDialog(final List<OperaGuest> operaGuests) {

		userFeedback.listDialog(operaGuests, new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialogInterface, int i) {
				OperaGuest operaGuest = operaGuests.get(i);
				roomTextView.setText(operaGuest.getRoomNumber());
				guestTextView.setText(operaGuest.getGuestName());

				operaPayment.copyFromGuest(operaGuest);

				okButton.setEnabled(true);
				selectGuestButton.setEnabled(false);
				roomTextView.setEnabled(false);
				guestTextView.setEnabled(false);
			}
		});
	}

	/**
	 * Loads the units and preselects the first one, so with at least one unit the guest search
	 * opens without using the dialog. Example: with three units, the first one's name is shown and
	 * its id is set on operaPayment. An empty list leaves the unit unset, so completion enables
	 * only the unit button.
	 */
	private void fetchOrganizationalUnits() {
		organizationalUnitsSubscription =
				AppObservable.bindActivity(this, postService.get().getOrganizationalUnits())
						.subscribeOn(ioScheduler)
						.observeOn(mainThreadScheduler)
						.defaultIfEmpty(Collections.<OrganizationalUnit>emptyList())
						.doOnSubscribe(new Action0() {
							@Override public void call() {
								selectOUButton.setEnabled(false);
							}
						})
						.doOnCompleted(new Action0() {
							// Runs even for an empty list, so a unit can still be chosen later if
							// the dialog offers one. Paycard needs a unit to search in.
							@Override public void call() {
								selectOUButton.setEnabled(true);
								paycardButton.setEnabled(operaPayment.getOrganizationUnitId() != null);
							}
						})
						.subscribe(new Action1<List<OrganizationalUnit>>() {
							@Override public void call(List<OrganizationalUnit> organizationalUnits) {

								// The list is replaced rather than appended to, because this runs
								// again on each onStart until a list has arrived.
								paymentOrganizationalUnits.clear();
								paymentOrganizationalUnits.addAll(organizationalUnits);

								if (organizationalUnits.size() > 0) {
									OrganizationalUnit organizationalUnit = organizationalUnits.get(0);
									organizationalUnitTextView.setText(organizationalUnit.getName());
									operaPayment.setOrganizationUnitId(organizationalUnit.getId());
									roomTextView.setEnabled(true);
									guestTextView.setEnabled(true);
									selectGuestButton.setEnabled(true);
								}
							}
						}, new Action1<Throwable>() {
							// On error, the unit button stays disabled from doOnSubscribe. Because
							// the list is still empty, the next onStart fetches again.
							@Override public void call(Throwable throwable) {
								String errorMessage = getThrowableMessage(throwable, R.string.error_fetching_organizational_units);
								userFeedback.error(errorMessage);
							}
						});
	}

	/**
	 * Posts the collected operaPayment for the order. The card reader is released first, and OK is
	 * locked while the request runs. On success, the server's message is printed, a toast
	 * confirms, and the activity stack is cleared to the working screen. On failure, both
	 * doOnError and the error subscriber reopen OK, and the subscriber also shows the message, so
	 * the cashier can retry.
	 */
	private View.OnClickListener createOkOnClickListener(final Long orderId) {
		return new View.OnClickListener() {
			@Override public void onClick(View view) {
				final String authHeader = posPreferences.getUserAuthHeader().get();

				msrHandler.destroy();

				paymentSubscription =
						AppObservable.bindActivity(OperaPaymentActivity.this, postService.get().orderOperaPayment(authHeader, orderId, operaPayment))
								.subscribeOn(ioScheduler)
								.observeOn(mainThreadScheduler)
								.doOnSubscribe(new Action0() {
									@Override public void call() {
										okButton.setEnabled(false);
									}
								})
								.doOnError(new Action1<Throwable>() {
									@Override public void call(Throwable throwable) {
										okButton.setEnabled(true);
									}
								})
								.subscribe(new Action1<Message>() {
									@Override public void call(Message message) {

										printer.printMessageContent(message);
										userFeedback.shortToast(
												localeStringFactory.fetchResource(R.string.order_paid_success));

										okButton.setEnabled(false);

										// return to the working screen
										intentFactory.goToActivityClearActivityStack(WorkingScreenActivity.class);
									}
								}, new Action1<Throwable>() {
									@Override public void call(Throwable throwable) {
										String errorMessage = getThrowableMessage(throwable, R.string.error_opera_payment);
										userFeedback.error(errorMessage);
										okButton.setEnabled(true);
									}
								});
			}
		};
	}

	/**
	 * Back does nothing, so the screen is left through Cancel or a successful payment.
	 */
	@Override
	public void onBackPressed() {
		// not allowed
	}

	/**
	 * Releases the reader and cancels every pending request, so no callback touches views of a
	 * destroyed screen. The null checks matter because a subscription exists only once its request
	 * was started.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		msrHandler.destroy();

		if (organizationalUnitsSubscription != null) {
			organizationalUnitsSubscription.unsubscribe();
		}
		if (operaGuestsSubscription != null) {
			operaGuestsSubscription.unsubscribe();
		}
		if (paycardOperaGuestFilterSubscriber != null) {
			paycardOperaGuestFilterSubscriber.unsubscribe();
		}
		if (paymentSubscription != null) {
			paymentSubscription.unsubscribe();
		}
	}

}
