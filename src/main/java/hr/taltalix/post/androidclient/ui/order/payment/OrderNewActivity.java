/*
 * Shows one open order as a table of line items with its total, order identifier, table number and
 * price-list name, and sends the user's changes to the server. onStart reads the order from the
 * launching intent, wires the buttons and calls changeOrder. changeOrder is where totals are
 * recalculated, the order is written back into the intent and the user context, and the table is
 * rebuilt with swipe listeners bound to that order. Server calls run on the io scheduler and
 * report on the main thread. Most of them hand the returned order to changeOrder or leave the
 * screen, and on failure show a localized error. Most subscriptions are kept in fields so
 * onDestroy can unsubscribe them.
 */
package hr.taltalix.post.androidclient.ui.order.payment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.Lists;
import com.google.common.eventbus.Subscribe;

import hr.taltalix.pos.domain.commons.Comment;
import hr.taltalix.pos.domain.commons.LineItem;
import hr.taltalix.pos.domain.commons.Message;
import hr.taltalix.pos.domain.commons.OrderTable;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.Payment;
import hr.taltalix.pos.domain.commons.PaymentType;
import hr.taltalix.pos.domain.commons.PriceList;
import hr.taltalix.pos.domain.commons.value.Money;
import hr.taltalix.post.androidclient.PostService;
import hr.taltalix.post.androidclient.R;
import hr.taltalix.post.androidclient.RoboCustomActivity;
import hr.taltalix.post.androidclient.ui.order.TabChangedEvent;
import hr.taltalix.post.androidclient.ui.payments.AddressPaymentActivity;
import hr.taltalix.post.androidclient.ui.payments.AgencyPaymentActivity;
import hr.taltalix.post.androidclient.ui.payments.CardPaymentActivity;
import hr.taltalix.post.androidclient.ui.payments.CashPaymentActivity;
import hr.taltalix.post.androidclient.ui.payments.GuestPaymentActivity;
import hr.taltalix.post.androidclient.ui.payments.OperaPaymentActivity;
import hr.taltalix.post.androidclient.ui.payments.PaycardPaymentActivity;
import hr.taltalix.post.androidclient.ui.workingscreen.WorkingScreenActivity;
import hr.taltalix.post.androidclient.util.DefaultTablesFactory;
import hr.taltalix.post.androidclient.util.IntentFactory;
import hr.taltalix.post.androidclient.util.UserContext;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import rx.Subscription;
import rx.android.app.AppObservable;
import rx.functions.Action1;

/**
 * Order payment activity.
 */

@ContentView(R.layout.new_order_layout)
public class OrderNewActivity extends RoboCustomActivity {

	/**
	 * Each subscription field holds the latest call of one kind so onDestroy can unsubscribe it; a
	 * second call of the same kind overwrites the reference to the first.
	 */
	private Subscription finishOrderSubscription;

	private Subscription lineItemSubscription;

	private Subscription commentsSubscription;

	private Subscription paymentListSubscription;

	private Subscription quickPaymentSubscription;

	private Subscription changeTableSubscription;

	private Subscription addCommentSubscription;

	private Subscription priceListFetchSubscription;

	private Subscription priceListSaveSubscription;

	/**
	 * Draws the line items into orderProductsTable; its layout is attached in onStart and its
	 * swipe listeners are replaced on every changeOrder.
	 */
	private OrderNewTable orderNewTable;

	/**
	 * Injected through this setter instead of by field injection.
	 */
	@Inject
	public void setOrderNewTable(OrderNewTable orderNewTable) {
		this.orderNewTable = orderNewTable;
	}

	@Inject
	private UserContext userContext;

	@InjectView(R.id.order_products_table) private TableLayout orderProductsTable;

	@InjectView(R.id.order_total) private TextView orderTotalTextView;

	@InjectView(R.id.payment_button) private Button paymentButton;

	@InjectView(R.id.finish_order_button) private Button finishButton;

	@InjectView(R.id.table_number_button) private Button tableNumberButton;

	@InjectView(R.id.price_list_button) private Button priceListButton;

	@InjectView(R.id.order_number_text_view) private TextView orderNumberTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// keep display ON
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Registration lets onTabChangedEvent receive TabChangedEvent posts from the shared event
		// bus.
		eventBus.register(this);
		logger.info("OrderNewActivity onCreate");
	}

	/**
	 * Runs each time the activity becomes visible, so listeners are set again here and replace
	 * earlier ones. The table layout is attached before changeOrder, because changeOrder calls
	 * createTable. The order comes from the intent extra that changeOrder overwrites after every
	 * server update, so a restart shows the latest copy.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		orderNewTable.setTableLayout(orderProductsTable);
		final Orders currentOrder = intentFactory.loadExtra(getIntent(), IntentFactory.ORDER);
		// A missing order extra fails here with a NullPointerException carrying the localized
		// empty-order message, before any button is wired.
		Preconditions.checkNotNull(currentOrder, localeStringFactory.fetchResource(R.string.error_empty_order));
		addPaymentIntentButtonAction(currentOrder);
		changeOrder(currentOrder);

		tableNumberButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selected table number is wrapped in a new OrderTable holding only that
				// number and sent for the order captured at onStart.
				userFeedback.showTableSelectorDialog(new Predicate<Integer>() {
					@Override
					public boolean apply(Integer number) {
						OrderTable orderTable = new OrderTable();
						orderTable.setNumber(number.longValue());
						changeOrderTableNumber(currentOrder, orderTable);
						return true;
					}
				});
			}
		});

		priceListButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getPriceLists(currentOrder.getId());
			}
		});

		// A long press on the price-list button opens the paycard payment screen. It uses the
		// order held in the user context, not the order captured above.
		priceListButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Intent paycardPaymentIntent = intentFactory.createIntentParametrized(PaycardPaymentActivity.class, IntentFactory.ORDER, userContext.getCurrentOrder());
				intentFactory.startActivityFromIntent(paycardPaymentIntent);
				return true;
			}
		});

		// Finishing uses the id of the order captured at onStart; see finishOrder for what happens
		// on success.
		finishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishOrder(currentOrder);
			}
		});
	}

	/**
	 * Fetches the price lists offered for the order and shows them as a list. The clicked position
	 * indexes the same list, so picking item 2 saves priceLists.get(2) through savePriceList. The
	 * auth header is read fresh on each call.
	 */
	private void getPriceLists(final Long orderId) {
		String authHeader = posPreferences.getUserAuthHeader().get();
		priceListFetchSubscription = AppObservable.bindActivity(this, postService.get().getPriceLists(authHeader, orderId))
				.subscribeOn(ioScheduler)
				.observeOn(mainThreadScheduler)
				.subscribe(new Action1<List<PriceList>>() {
					@Override
					public void call(final List<PriceList> priceLists) {
						userFeedback.listUnrestrictedDialog(priceLists, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int item) {
								PriceList priceList = priceLists.get(item);
								savePriceList(orderId, priceList);
							}
						});
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						String errorMessage = getThrowableMessage(throwable, R.string.error_fetching_price_lists);
						userFeedback.error(errorMessage);
					}
				});
	}

	/**
	 * Sends the chosen price list for the order. The server answers with the updated order, which
	 * changeOrder renders, so the new list name appears on the price-list button.
	 */
	private void savePriceList(final Long orderId, final PriceList priceList) {
		String authHeader = posPreferences.getUserAuthHeader().get();
		priceListSaveSubscription = AppObservable.bindActivity(this, postService.get().changePriceList(authHeader, orderId, priceList))
				.subscribeOn(ioScheduler)
				.observeOn(mainThreadScheduler)
				.subscribe(new Action1<Orders>() {
					@Override
					public void call(Orders order) {
						changeOrder(order);
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						String errorMessage = getThrowableMessage(throwable, R.string.error_save_price_lists);
						userFeedback.error(errorMessage);
					}
				});
	}

	/**
	 * Put OrderTable object on the server for specific order with given order id, then rebuild the table on activity.
	 *
	 * @param orderTable order table
	 */
	private void changeOrderTableNumber(final Orders currentOrder, final OrderTable orderTable) {
		// The server returns the order with its new table; passing it to changeOrder updates the
		// table-number button and stores the copy in the intent and user context.
		String authToken = posPreferences.getUserAuthHeader().get();
		changeTableSubscription = AppObservable.bindActivity(this, postService.get().putTableToOrder(authToken, currentOrder.getId(), orderTable))
				.subscribeOn(ioScheduler)
				.observeOn(mainThreadScheduler)
				.subscribe(
						new Action1<Orders>() {
							@Override
							public void call(Orders order) {
								changeOrder(order);
							}
						}, new Action1<Throwable>() {
							@Override
							public void call(Throwable throwable) {
								String errorMessage = getThrowableMessage(throwable, R.string.change_table_failure);
								userFeedback.error(errorMessage);
							}
						});
	}

	/**
	 * Finish Order and show the user feedback message.
	 *
	 * @param currentOrder current order
	 */
	private void finishOrder(final Orders currentOrder) {
		// The success text is resolved before the request starts. On success the returned order is
		// not rendered; the toast is shown and finish() closes this screen.
		String authHeader = posPreferences.getUserAuthHeader().get();
		final String message = localeStringFactory.fetchResource(R.string.finish_order_success);
		finishOrderSubscription = AppObservable.bindActivity(this, postService.get().finishOrder(authHeader, currentOrder.getId())).subscribeOn(ioScheduler).observeOn(mainThreadScheduler)
				.subscribe(new Action1<Orders>() {
					@Override
					public void call(Orders orders) {
						userFeedback.shortToast(message);
						finish();
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						String errorMessage = getThrowableMessage(throwable, R.string.finish_order_failure);
						userFeedback.error(errorMessage);
					}
				});
	}

	/**
	 * Show a context menu for the row and execute action depending on menu selection.
	 */
	private DefaultTablesFactory.CurrentRowListener createSwipeLeftRowListener(final Orders currentOrder) {
		// Builds a three-entry menu for the swiped row. The clicked index follows the order of
		// actionsList: 0 writes a new comment, 1 picks an existing comment, 2 removes the item.
		// Reordering the list needs the branches below changed to match. The row number is used
		// directly as an index into the order's line items.
		return new DefaultTablesFactory.CurrentRowListener() {
			@Override
			public void execute(final Integer tableRowNumber) {
				String newCommentContext = localeStringFactory.fetchResource(R.string.context_menu_new_comment);
				String commentContext = localeStringFactory.fetchResource(R.string.context_menu_comment);
				String removeContext = localeStringFactory.fetchResource(R.string.context_menu_remove);
				List<String> actionsList = Lists.newArrayList(newCommentContext, commentContext, removeContext);
				DialogInterface.OnClickListener listClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							createNewComment(currentOrder, tableRowNumber);
						}
						else if (which == 1) {
							createCommentOrderItem(currentOrder, tableRowNumber);
						}
						else if (which == 2) {
							createRemoveOrderItem(currentOrder, tableRowNumber);
						}
					}
				};
				userFeedback.listUnrestrictedDialog(actionsList, listClickListener);
			}
		};
	}

	/**
	 * The line item is looked up when the dialog opens, from the order bound to the listeners. The
	 * entered text is posted as a new Comment. Only after that succeeds is the same Comment object
	 * attached to the line item through addCommentToItemOrder. This request's subscription is not
	 * kept in a field.
	 */
	private void createNewComment(final Orders currentOrder, final Integer tableRowNumber) {
		final String authHeader = posPreferences.getUserAuthHeader().get();
		final LineItem currentLineItem = currentOrder.getLineItems().get(tableRowNumber);
		userFeedback.showNewCommentDialog(new Predicate<String>() {
			@Override
			public boolean apply(String value) {
				final Comment comment = new Comment();
				comment.setValue(value);
				AppObservable.bindActivity(OrderNewActivity.this, postService.get().postComment(authHeader, comment))
						.subscribeOn(ioScheduler)
						.observeOn(mainThreadScheduler)
						.subscribe(new Action1<Message>() {
							@Override
							public void call(Message message) {
								addCommentToItemOrder(currentOrder, currentLineItem, comment);
							}
						}, new Action1<Throwable>() {
							@Override
							public void call(Throwable throwable) {
								String errorMessage = getThrowableMessage(throwable, R.string.error_save_comment);
								userFeedback.error(errorMessage);
							}
						});
				return false;
			}
		});
	}

	/**
	 * Loads all available comments and lists them. The clicked index selects from the same list,
	 * and that comment is attached to the line item resolved from the row number.
	 */
	private void createCommentOrderItem(final Orders currentOrder, final Integer tableRowNumber) {
		String authToken = posPreferences.getUserAuthHeader().get();
		final LineItem currentLineItem = currentOrder.getLineItems().get(tableRowNumber);
		commentsSubscription = AppObservable.bindActivity(this, postService.get().getComments(authToken)).subscribeOn(ioScheduler).observeOn(mainThreadScheduler).subscribe(new Action1<List<Comment>>() {
			@Override
			public void call(final List<Comment> comments) {
				userFeedback.listUnrestrictedDialog(comments, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Comment comment = comments.get(which);
						addCommentToItemOrder(currentOrder, currentLineItem, comment);
					}
				});
			}
		}, new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				String errorMessage = getThrowableMessage(throwable, R.string.error_fetching_comments);
				userFeedback.error(errorMessage);
			}
		});
	}

	/**
	 * Sends the comment for the given order and line item ids; the server's updated order is
	 * rendered through changeOrder.
	 */
	private void addCommentToItemOrder(final Orders currentOrder, final LineItem currentLineItem, final Comment comment) {
		String authHeader = posPreferences.getUserAuthHeader().get();
		Long currentOrderId = currentOrder.getId();
		Long lineItemId = currentLineItem.getId();
		addCommentSubscription=AppObservable.bindActivity(this, postService.get().changeItemComment(authHeader, currentOrderId, lineItemId, comment)).subscribeOn(ioScheduler).observeOn(mainThreadScheduler).subscribe(new Action1<Orders>() {
			@Override
			public void call(Orders order) {
				changeOrder(order);
			}
		}, new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				String errorMessage = getThrowableMessage(throwable, R.string.order_item_comment_failure);
				userFeedback.error(errorMessage);
			}
		});
	}

	/**
	 * Asks for confirmation first. The delete request is built only inside the dialog's click
	 * handler, with the auth header read at that moment. The line item was fixed when the menu
	 * entry was chosen.
	 */
	private void createRemoveOrderItem(final Orders currentOrder, final Integer tableRowNumber) {
		String message = localeStringFactory.fetchResource(R.string.order_item_remove_confirmation);
		final LineItem currentLineItem = currentOrder.getLineItems().get(tableRowNumber);
		userFeedback.dialog(message, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				String authToken = posPreferences.getUserAuthHeader().get();
				lineItemSubscription = AppObservable.bindActivity(OrderNewActivity.this, postService.get().deleteItemFromOrder(authToken, currentOrder.getId(), currentLineItem.getId()))
						.subscribeOn(ioScheduler).observeOn(mainThreadScheduler)
						.subscribe(new Action1<Orders>() {
									@Override
									public void call(Orders orders) {
										changeOrder(orders);
									}
								},
								new Action1<Throwable>() {
									@Override
									public void call(Throwable throwable) {
										String errorMessage = getThrowableMessage(throwable, R.string.order_item_remove_failure);
										userFeedback.error(errorMessage);
									}
								});
			}
		});
	}

	/**
	 * Creates swipe listener for the order item row in table.
	 * Modify order item quantity.
	 *
	 * @return created row listener
	 */
	private DefaultTablesFactory.CurrentRowListener createSwipeRightRowListener(final Orders currentOrder) {
		// Opens a quantity picker for the swiped row. The new quantity is set on the local
		// LineItem before the request, so the local copy changes even if the server rejects it.
		// The order id comes from the user context. changeOrder sets that context to the same
		// order these listeners are bound to, so both refer to one order. This subscription is not
		// kept in a field.
		return new DefaultTablesFactory.CurrentRowListener() {
			@Override
			public void execute(final Integer tableRowNumber) {
				final String authToken = posPreferences.getUserAuthHeader().get();
				final List<LineItem> lineItems = currentOrder.getLineItems();
				final LineItem lineItem = lineItems.get(tableRowNumber);
				userFeedback.showQuantitySelectorDialog(new Predicate<Double>() {
					@Override
					public boolean apply(Double quantity) {
						lineItem.setQuantity(quantity);
						Long current = userContext.getCurrentOrderId();
						PostService service = postService.get();
						AppObservable.bindActivity(OrderNewActivity.this, service.changeItemQuantity(authToken, current, lineItem.getId(), lineItem))
								.subscribeOn(ioScheduler)
								.observeOn(mainThreadScheduler)
								.subscribe(new Action1<Orders>() {
									@Override
									public void call(Orders orders) {
										changeOrder(orders);
									}
								}, new Action1<Throwable>() {
									@Override
									public void call(Throwable throwable) {
										String errorMessage = getThrowableMessage(throwable, R.string.failed_change_item_quantity);
										userFeedback.error(errorMessage);
									}
								});
						return true;
					}
				});
			}
		};
	}


	/**
	 * A short press lists the payment options for the order. defaultIfEmpty turns a response that
	 * completes without a value into an empty list, so the dialog still opens. The clicked index
	 * is resolved by paymentTypeSelection against that same list.
	 */
	private void addPaymentIntentButtonAction(final Orders currentOrder) {
		View.OnClickListener paymentTypesSelection = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String authHeader = posPreferences.getUserAuthHeader().get();
				paymentListSubscription = AppObservable.bindActivity(OrderNewActivity.this, postService.get().listPayments(authHeader, currentOrder.getId()))
						.subscribeOn(ioScheduler)
						.observeOn(mainThreadScheduler)
						.defaultIfEmpty(Collections.<Payment>emptyList())
						.subscribe(new Action1<List<Payment>>() {
									@Override
									public void call(final List<Payment> payments) {
										userFeedback.listDialog(payments, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialogInterface, int i) {
												paymentTypeSelection(i, payments);
											}
										});
									}
								},
								new Action1<Throwable>() {
									@Override
									public void call(Throwable throwable) {
										String errorMessage = getThrowableMessage(throwable, R.string.error_fetching_payments);
										userFeedback.error(errorMessage);
									}
								});
			}
		};
		paymentButton.setOnClickListener(paymentTypesSelection);

		// A long press pays the order in one step without the selection dialog. This call is not
		// bound to the activity, but its subscription is kept and unsubscribed in onDestroy. On
		// success the server message is printed, a toast confirms payment, the button is disabled
		// and the activity stack is cleared to the working screen.
		paymentButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				String authHeader = posPreferences.getUserAuthHeader().get();
				quickPaymentSubscription = postService.get().orderQuickPayment(authHeader, currentOrder.getId())
						.subscribeOn(ioScheduler)
						.observeOn(mainThreadScheduler)
						.subscribe(new Action1<Message>() {
							@Override
							public void call(Message message) {
								printer.printMessageContent(message);
								userFeedback.shortToast(localeStringFactory.fetchResource(R.string.order_paid_success));
								//disables button
								paymentButton.setEnabled(false);
								intentFactory.goToActivityClearActivityStack(WorkingScreenActivity.class);
							}
						}, new Action1<Throwable>() {
							@Override
							public void call(Throwable throwable) {
								String errorMessage = getThrowableMessage(throwable, R.string.error_quick_payment);
								userFeedback.error(errorMessage);
							}
						});
				// Returning true consumes the long press, so Android does not also fire the
				// short-click listener that opens the payment list.
				return true;
			}
		});
	}

	/**
	 * Start the payment activity matching the selected payment type.
	 *
	 * @param i       payment index
	 * @param payments list and payment object to be accessed
	 */
	private void paymentTypeSelection(final int i, final List<Payment> payments) {
		// Matches the payment type string against PaymentType constant names; for example "CARD"
		// starts CardPaymentActivity. A type matching none of the six branches starts nothing.
		// Each branch passes the user context's current order and the chosen payment as extras.
		Payment payment = payments.get(i);
		if (payment.getPaymentType().equals(PaymentType.CASH.name())) {
			Intent cashPaymentIntent = intentFactory.createIntentParametrized(CashPaymentActivity.class, IntentFactory.ORDER, userContext.getCurrentOrder(), IntentFactory.PAYMENT, payment);
			intentFactory.startActivityFromIntent(cashPaymentIntent);
		}
		else if (payment.getPaymentType().equals(PaymentType.CARD.name())) {
			Intent cardPaymentIntent = intentFactory.createIntentParametrized(CardPaymentActivity.class, IntentFactory.ORDER, userContext.getCurrentOrder(), IntentFactory.PAYMENT, payment);
			intentFactory.startActivityFromIntent(cardPaymentIntent);
		}
		else if (payment.getPaymentType().equals(PaymentType.GUEST.name())) {
			Intent guestPaymentIntent = intentFactory.createIntentParametrized(GuestPaymentActivity.class, IntentFactory.ORDER, userContext.getCurrentOrder(), IntentFactory.PAYMENT, payment);
			intentFactory.startActivityFromIntent(guestPaymentIntent);
		}
		else if (payment.getPaymentType().equals(PaymentType.ADDRESS.name())) {
			Intent addressPaymentIntent = intentFactory.createIntentParametrized(AddressPaymentActivity.class, IntentFactory.ORDER, userContext.getCurrentOrder(), IntentFactory.PAYMENT, payment);
			intentFactory.startActivityFromIntent(addressPaymentIntent);
		}
		else if (payment.getPaymentType().equals(PaymentType.AGENCY.name())) {
			Intent agencyPaymentIntent = intentFactory.createIntentParametrized(AgencyPaymentActivity.class, IntentFactory.ORDER, userContext.getCurrentOrder(), IntentFactory.PAYMENT, payment);
			intentFactory.startActivityFromIntent(agencyPaymentIntent);
		}
		else if (payment.getPaymentType().equals(PaymentType.OPERA.name())) {
			Intent operaPaymentIntent = intentFactory.createIntentParametrized(OperaPaymentActivity.class, IntentFactory.ORDER, userContext.getCurrentOrder(), IntentFactory.PAYMENT, payment);
			intentFactory.startActivityFromIntent(operaPaymentIntent);
		}
	}

	/**
	 * Clean up all subscribers.
	 */
	@Override
	protected void onDestroy() {
		// Each field stays null until its action has run at least once, hence the null checks
		// before unsubscribing.
		super.onDestroy();
		if (commentsSubscription != null) {
			commentsSubscription.unsubscribe();
		}
		if (lineItemSubscription != null) {
			lineItemSubscription.unsubscribe();
		}
		if (finishOrderSubscription != null) {
			finishOrderSubscription.unsubscribe();
		}
		if (changeTableSubscription != null) {
			changeTableSubscription.unsubscribe();
		}
		if (paymentListSubscription != null) {
			paymentListSubscription.unsubscribe();
		}
		if (quickPaymentSubscription != null) {
			quickPaymentSubscription.unsubscribe();
		}
		if (addCommentSubscription != null) {
			addCommentSubscription.unsubscribe();
		}
		if (priceListFetchSubscription != null) {
			priceListFetchSubscription.unsubscribe();
		}
		if (priceListSaveSubscription != null) {
			priceListSaveSubscription.unsubscribe();
		}
	}

	/**
	 * When tab is changed refresh order.
	 *
	 * @param tabChangedEvent from the event bus
	 */
	@Subscribe
	public void onTabChangedEvent(TabChangedEvent tabChangedEvent) {
		// Re-renders from the user context, which changeOrder updates after every server response.
		// A null order there ends in changeOrder's error message.
		Orders currentOrder = userContext.getCurrentOrder();
		changeOrder(currentOrder);
	}

	/**
	 * Rebuild the order table on the screen.
	 *
	 * @param currentOrder to be used to change the order
	 */
	public void changeOrder(Orders currentOrder) {
		// A null order leaves the screen as it was and only shows the empty-order error.
		if (currentOrder == null) {
			userFeedback.error(localeStringFactory.fetchResource(R.string.error_empty_order));
			return;
		}
		// Totals must be recalculated before getTotal is read below.
		currentOrder.calculatePriceAndTaxes();
		// Overwriting the extra makes the next onStart reload this copy rather than the order the
		// activity was first launched with.
		getIntent().putExtra(IntentFactory.ORDER, currentOrder);
		// New listeners capture this order, so swiped row numbers index into its current line
		// items rather than a stale list.
		orderNewTable.setSwipeLeftRowListener(createSwipeLeftRowListener(currentOrder));
		orderNewTable.setSwipeRightRowListener(createSwipeRightRowListener(currentOrder));
		orderNewTable.createTable(currentOrder);
		userContext.setCurrentOrder(currentOrder);
		// The recalculated total is shown through Money.hrk.
		orderTotalTextView.setText(Money.hrk(currentOrder.getTotal()).toString());
		orderNumberTextView.setText(currentOrder.getIdentifier());
		// A missing table number shows as "0"; for example a null value becomes 0L, printed as
		// "0".
		tableNumberButton.setText(Optional.fromNullable(currentOrder.getTableNumber()).or(0L).toString());
		// A null price-list name shows as empty text, but getPriceList itself is dereferenced, so
		// it must not be null.
		priceListButton.setText(Optional.fromNullable(currentOrder.getPriceList().getName()).or(""));
	}


	/**
	 * Returns the injected table layout; it is set by view injection, not by this class.
	 */
	public TableLayout getOrderProductsTable() {
		return orderProductsTable;
	}

	public TextView getOrderTotalTextView() {
		return orderTotalTextView;
	}

	public Button getPaymentButton() {
		return paymentButton;
	}
}
