/*
 * Takes a card payment for an order. A card reader created in onCreate delivers track data, the
 * three track fields show it, and OK sends it with the order id to the server. The reader callback
 * stores the latest track data in a field that paycardPayment reads, and OK stays disabled until a
 * read with at least one non-empty track arrives. A successful payment prints the server's message
 * and returns to the working screen. The reader is released before paying and again on destroy.
 */
package hr.taltalix.post.androidclient.ui.payments;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.common.base.Strings;

import hr.taltalix.pos.domain.commons.Message;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.TrackDataStringWrapper;
import hr.taltalix.pos.domain.commons.value.Money;
import hr.taltalix.post.androidclient.R;
import hr.taltalix.post.androidclient.RoboCustomActivity;
import hr.taltalix.post.androidclient.ui.workingscreen.WorkingScreenActivity;
import hr.taltalix.post.androidclient.util.Callback;
import hr.taltalix.post.androidclient.util.IntentFactory;
import hr.taltalix.post.androidclient.util.print.msr.CallbackMsrMessageHandler;
import hr.taltalix.post.androidclient.util.print.msr.InfoMsrHandler;

import javax.inject.Inject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import rx.Subscription;
import rx.android.app.AppObservable;
import rx.functions.Action0;
import rx.functions.Action1;

@ContentView(R.layout.payment_paycard_layout)
public class PaycardPaymentActivity extends RoboCustomActivity {

	@InjectView(R.id.track1_text_field)
	private TextView track1;
	@InjectView(R.id.track2_text_field)
	private TextView track2;
	@InjectView(R.id.track3_text_field)
	private TextView track3;
	@InjectView(R.id.connect_msr_button)
	private Button connectMsrButton;
	@InjectView(R.id.payment_cancel_button)
	private Button cancelButton;
	@InjectView(R.id.order_total)
	private TextView orderTotal;
	@InjectView(R.id.payment_ok_button)
	private Button okButton;

	private InfoMsrHandler msrHandler;
	/**
	 * Injected and attached to msrHandler in onCreate. Its callback is the only place where card
	 * data enters this screen.
	 */
	private CallbackMsrMessageHandler callbackMsrMessageHandler;

	/**
	 * Latest card read. paycardPayment sends it as is, and each new read replaces it, even one
	 * whose tracks are all empty.
	 */
	private TrackDataStringWrapper trackDataStringWrapper;
	private Subscription paymentSubscription;

	@Inject
	public void setMsrHandler(InfoMsrHandler msrHandler) {
		this.msrHandler = msrHandler;
	}

	@Inject
	public void setCallbackMsrMessageHandler(CallbackMsrMessageHandler callbackMsrMessageHandler) {
		this.callbackMsrMessageHandler = callbackMsrMessageHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		eventBus.register(this);

		// Each read first clears all three fields, so tracks missing from this card keep no text
		// from an earlier one. Example: a read with only track 2 leaves fields 1 and 3 empty and
		// enables OK, while a read with no tracks disables OK.
		callbackMsrMessageHandler.setCallback(new Callback<TrackDataStringWrapper>() {
			@Override public void call(TrackDataStringWrapper param) {

				trackDataStringWrapper = param;

				String msrTrack1 = param.getMsrTrack1();
				String msrTrack2 = param.getMsrTrack2();
				String msrTrack3 = param.getMsrTrack3();

				track1.setText("");
				track2.setText("");
				track3.setText("");

				if (!Strings.isNullOrEmpty(msrTrack1)) track1.setText(msrTrack1);
				if (!Strings.isNullOrEmpty(msrTrack2)) track2.setText(msrTrack2);
				if (!Strings.isNullOrEmpty(msrTrack3)) track3.setText(msrTrack3);

				if (Strings.isNullOrEmpty(msrTrack1) && Strings.isNullOrEmpty(msrTrack2) && Strings.isNullOrEmpty(msrTrack3)) {
					okButton.setEnabled(false);
				} else {
					okButton.setEnabled(true);
				}
			}
		});

		// The reader is created once per activity; the connect button only starts the device
		// search.
		msrHandler.setMsrMessageHandler(callbackMsrMessageHandler);
		msrHandler.create();

		// Track fields are display only: no keyboard, no focus and no editing, so their text
		// always comes from the reader.
		track1.setRawInputType(InputType.TYPE_NULL);
		track1.setFocusable(false);
		track1.setEnabled(false);

		track2.setRawInputType(InputType.TYPE_NULL);
		track2.setFocusable(false);
		track2.setEnabled(false);

		track3.setRawInputType(InputType.TYPE_NULL);
		track3.setFocusable(false);
		track3.setEnabled(false);
		okButton.setEnabled(false);
	}

	@Override
	protected void onStart() {
		super.onStart();

		final Orders order = intentFactory.loadExtra(getIntent(), IntentFactory.ORDER);

		// The total is formatted with Money.hrk. Without an order or a total, an error is shown
		// and OK is disabled, though a later card read can enable it again.
		if (order != null && order.getTotal() != null) {
			orderTotal.setText(Money.hrk(order.getTotal()).toString());
		} else {
			userFeedback.error(localeStringFactory.fetchResource(R.string.order_not_valid));
			orderTotal.setText(Money.ZERO.toString());
			okButton.setEnabled(false);
		}

		connectMsrButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				msrHandler.findBluetoothPrinters();
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Without an order or its total nothing is sent.
				if (order == null || order.getTotal() == null) {
					return;
				}
				// The reader is released before the request and nothing here creates it again, so
				// a retry after a failed payment reuses the track data already held.
				msrHandler.destroy();
				paycardPayment(order.getId());
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * Sends the held track data for the order. OK is locked while the request runs and reopened by
	 * both error steps so the payment can be retried. On success, the server's message is printed,
	 * a toast confirms, and the activity stack is cleared to the working screen.
	 */
	public void paycardPayment(final Long orderId) {
		final String authorization = posPreferences.getUserAuthHeader().get();

		paymentSubscription =
				AppObservable.bindActivity(this, postService.get().orderPaycardPayment(authorization, orderId, trackDataStringWrapper))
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
								String errorMessage = getThrowableMessage(throwable, R.string.error_card_payment);
								userFeedback.error(errorMessage);
								okButton.setEnabled(true);
							}
						});
	}

	@Override
	public void onBackPressed() {
		// not allowed
	}

	/**
	 * Releases the reader and cancels a pending payment, so its callbacks do not reach a destroyed
	 * screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		msrHandler.destroy();

		if (paymentSubscription != null) {
			paymentSubscription.unsubscribe();
		}
	}

}
