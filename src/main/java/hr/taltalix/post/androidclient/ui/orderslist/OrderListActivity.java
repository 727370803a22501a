/*
 * Shows the user's orders as a table and lets a row be swiped to cancel or edit that order. Each
 * start fetches the list with the stored auth header on the io scheduler, clears the table and
 * hands it to OrdersTableFactory. The table is then built on the main thread with two swipe
 * listeners that capture that same list. A left swipe asks for confirmation and cancels the order,
 * closing the screen on success; a right swipe asks for confirmation, fetches the full order and
 * opens OrderTabsActivity with it. Request subscriptions are kept in fields and ended in
 * onDestroy.
 */
package hr.taltalix.post.androidclient.ui.orderslist;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TableLayout;

import hr.taltalix.pos.domain.commons.Message;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.post.androidclient.PostService;
import hr.taltalix.post.androidclient.R;
import hr.taltalix.post.androidclient.RoboCustomActivity;
import hr.taltalix.post.androidclient.ui.order.OrderTabsActivity;
import hr.taltalix.post.androidclient.util.DefaultTablesFactory;
import hr.taltalix.post.androidclient.util.IntentFactory;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import rx.Observable;
import rx.Subscription;
import rx.android.app.AppObservable;
import rx.functions.Action0;
import rx.functions.Action1;

/**
 * Activity for order listing.
 */
@ContentView(R.layout.orders_list_layout)
public class OrderListActivity extends RoboCustomActivity {

	/**
	 * Holds the latest request started from a row swipe, whether a cancel or an order fetch for
	 * editing, so onDestroy can end it; a newer swipe overwrites it.
	 */
	private Subscription cancelOrderSubscription;

	@InjectView(R.id.orders_table)
	private TableLayout ordersTableLayout;

	/**
	 * Injected through the setter below; the factory keeps the table layout and swipe listeners as
	 * its own state, so both have to be set before createTable.
	 */
	private OrdersTableFactory ordersTableFactory;
	private Subscription ordersSubscription;

	@Inject
	public void setOrdersTableFactory(
			final OrdersTableFactory ordersTableFactory) {
		this.ordersTableFactory = ordersTableFactory;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		eventBus.register(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The auth header is read again on every start rather than once in onCreate.
		final String authorization = posPreferences.getUserAuthHeader().get();
		final Observable<List<Orders>> postServiceObservable = postService
				.get().listOrders(authorization);

		// Runs on every start, not only the first, so coming back from the edit screen shows a
		// fresh list. defaultIfEmpty turns a response that completes without a list into an empty
		// list, which still builds the header row.
		ordersSubscription = AppObservable
				.bindActivity(this, postServiceObservable)
				.subscribeOn(ioScheduler).observeOn(mainThreadScheduler)
				.defaultIfEmpty(Collections.<Orders> emptyList())
				.doOnSubscribe(new Action0() {
					@Override
					public void call() {
						// Clearing before new data arrives keeps rows from piling up across
						// restarts, because the factory only adds views and never removes them.
						ordersTableLayout.removeAllViews();
						ordersTableFactory.setTableLayout(ordersTableLayout);
					}
				})
				.subscribe(new Action1<List<Orders>>() {
					@Override
					public void call(final List<Orders> orders) {
						// Listeners are set before createTable because each row's touch listener
						// is made from the factory's fields while the rows are built; setting them
						// afterwards would not reach rows already made. Both capture this exact
						// list, so a row number maps to the order shown at that position.
						ordersTableFactory
								.setSwipeLeftRowListener(createSwipeLeftRowListener(orders));
						ordersTableFactory
								.setSwipeRightRowListener(createSwipeRightRowListener(orders));
						ordersTableFactory.createTable(orders);
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(final Throwable throwable) {

						// On failure the table is left empty, without even a header, and the error
						// text comes from getThrowableMessage with error_fetching_orders as its
						// resource.
						ordersTableLayout.removeAllViews();
						final String errorMessage = getThrowableMessage(
								throwable, R.string.error_fetching_orders);
						userFeedback.error(errorMessage);

					}
				});

	}

	/**
	 * Builds the left-swipe action for one fetched list: the number passed in is used directly as
	 * an index into data, and get throws if it is outside the list.
	 */
	private DefaultTablesFactory.CurrentRowListener createSwipeLeftRowListener(
			final List<Orders> data) {

		return new DefaultTablesFactory.CurrentRowListener() {

			@Override
			public void execute(final Integer tableRowNumber) {
				final Orders currentOrder = data.get(tableRowNumber);

				// Both texts are fetched when the row is swiped, before the dialog opens; the
				// success text is kept for the later callback.
				final String message = localeStringFactory
						.fetchResource(R.string.order_cancel_confirmation);
				final String cancelSuccessMessage = localeStringFactory
						.fetchResource(R.string.order_cancel_success);

				userFeedback.dialog(message, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						// The cancel request is sent only from the dialog's click listener, after
						// the user answers the confirmation.
						final String authorization = posPreferences
								.getUserAuthHeader().get();
						final Observable<Message> postServiceObservable = postService
								.get()
								.cancelOrder(authorization, currentOrder.getId());
						cancelOrderSubscription = AppObservable
								.bindActivity(OrderListActivity.this,
										postServiceObservable)
										.subscribeOn(ioScheduler)
										.observeOn(
												mainThreadScheduler)
												.subscribe(
														new Action1<Message>() {
															@Override
															public void call(
																	final Message message) {
																userFeedback
																.shortToast(cancelSuccessMessage);
																// Closing the list after a cancel keeps the
																// cancelled order from staying on screen; the next
																// time the screen starts it fetches the list again.
																finish();

															}
														},
														new Action1<Throwable>() {
															@Override
															public void call(
																	final Throwable throwable) {
																
																final String errorMessage = getThrowableMessage(
																		throwable,
																		R.string.order_cancel_failure);
																userFeedback.error(errorMessage);
																
															}
														});

					}
				});
			}

		};

	}

	/**
	 * Builds the right-swipe action: after confirmation it fetches the order again by id instead
	 * of using the list entry, and the fetched order is what goes to the edit screen.
	 */
	private DefaultTablesFactory.CurrentRowListener createSwipeRightRowListener(
			final List<Orders> data) {
		return new DefaultTablesFactory.CurrentRowListener() {
			@Override
			public void execute(final Integer tableRowNumber) {

				final Orders currentOrder = data.get(tableRowNumber);

				final String message = localeStringFactory
						.fetchResource(R.string.order_edit_confirmation);
				userFeedback.dialog(message,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog,final int which) {
						final String authorization = posPreferences
								.getUserAuthHeader().get();

						final Observable<Orders> order = postService.get()
								.getOrder(authorization,
										currentOrder.getId());
						// Stored in the same field as the cancel request, so whichever swipe
						// request is latest is the one ended in onDestroy.
						cancelOrderSubscription = AppObservable
								.bindActivity(OrderListActivity.this, order)
								.subscribeOn(ioScheduler)
								.observeOn(mainThreadScheduler)
								.subscribe(
										new Action1<Orders>() {
											@Override
											public void call(
													final Orders order) {
												// The order travels as the IntentFactory.ORDER
												// extra; this screen stays open underneath and its
												// onStart reloads the list when it becomes visible
												// again.
												final Intent intent = intentFactory
														.createIntentParametrized(
																OrderTabsActivity.class,
																IntentFactory.ORDER,
																order);
												intentFactory
														.startActivityFromIntent(intent);

											}
										},
										new Action1<Throwable>() {
											@Override
											public void call(
													final Throwable throwable) {
												
												final String errorMessage = getThrowableMessage(
														throwable,
														R.string.order_edit_failure);
												userFeedback.error(errorMessage);


											}
										});

					}
				});

			}

		};
	}

	public TableLayout getOrdersTableLayout() {
		return ordersTableLayout;
	}

    /**
     * Ends both requests if they are still running so their callbacks do not touch views of a
     * destroyed activity; a field is still null when its request was never started.
     */
    @Override
	protected void onDestroy() {
		super.onDestroy();
		if (ordersSubscription != null) {
			ordersSubscription.unsubscribe();
		}
		if(cancelOrderSubscription != null){
			cancelOrderSubscription.unsubscribe();
		}
	}
}
