/*
 * Lets the user pick products for the current order by drilling down from product-group buttons to
 * product buttons. On start or on a tab change, the button area is cleared and the refresh button
 * is wired to the current order's price list; groups load only when refresh is pressed. Choosing a
 * group swaps in buttons for that group's products, taken from the already loaded group without
 * another request. A click on a product adds one line item, a long press asks for a quantity
 * first, and each add stores the returned order in UserContext. Requests run on the I/O scheduler
 * and results are handled on the main thread.
 */
package hr.taltalix.post.androidclient.ui.order.productgroups;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.common.base.Predicate;
import com.google.common.eventbus.Subscribe;

import hr.taltalix.pos.domain.commons.LineItem;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.PriceList;
import hr.taltalix.pos.domain.commons.Product;
import hr.taltalix.pos.domain.commons.ProductGroup;
import hr.taltalix.post.androidclient.R;
import hr.taltalix.post.androidclient.RoboCustomActivity;
import hr.taltalix.post.androidclient.ui.order.TabChangedEvent;
import hr.taltalix.post.androidclient.util.DefaultTablesFactory;
import hr.taltalix.post.androidclient.util.TablesFactory;
import hr.taltalix.post.androidclient.util.UserContext;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import rx.Subscription;
import rx.android.app.AppObservable;
import rx.functions.Action0;
import rx.functions.Action1;

@ContentView(R.layout.order_product_groups_layout)
public class OrderProductGroupsActivity extends RoboCustomActivity {

    /**
     * At any moment this holds either group buttons or product buttons; every stage clears it
     * before refilling.
     */
    @InjectView(R.id.groups_layout)
    private LinearLayout groupsLayout;

    @InjectView(R.id.refresh_button)
    private Button refreshButton;

    /**
     * Handles of the latest group-list and add-item requests, kept so onDestroy can unsubscribe
     * them.
     */
    private Subscription listProductGroupsSubscription;
    private Subscription putItemSubscription;
    private TablesFactory tablesFactory;
    private UserContext userContext;

    @Inject
    public void setTablesFactory(TablesFactory tablesFactory) {
        this.tablesFactory = tablesFactory;
    }

    @Inject
    public void setUserContext(UserContext userContext) {
        this.userContext = userContext;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Registers the @Subscribe method below with the EventBus, so tab switches trigger a
        // reload.
        eventBus.register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Clearing here means returning to the screen shows an empty area until refresh is
        // pressed.
        clearLayout();
        Orders currentOrder = userContext.getCurrentOrder();
        changeOrder(currentOrder);
    }

    @Subscribe
    public void onTabChangedEvent(final TabChangedEvent tabChangedEvent) {
        // Skips the reload while the layout view has not been injected.
        if (groupsLayout != null) {
            clearLayout();
            Orders currentOrder = userContext.getCurrentOrder();
            changeOrder(currentOrder);
        }
    }

    private void changeOrder(final Orders currentOrder) {

        // The auth header is read once here and captured by the refresh listener, so later presses
        // reuse this value.
        final String authorization = posPreferences.getUserAuthHeader().get();

        // With no current order the user only gets an alert, and the refresh button keeps whatever
        // listener it had before.
        if (currentOrder == null) {
            userFeedback.alert(localeStringFactory.fetchResource(R.string.error_empty_order));
        } else {
            PriceList priceList = currentOrder.getPriceList();
            final Long priceListId = priceList.getId();

            // Replaces any earlier listener, so refresh uses the price list of the order passed in
            // last.
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearLayout();
                    fetchGroups(authorization, priceListId);
                }
            });
        }
    }

    private void fetchGroups(String authorization, Long priceListId) {

        // bindActivity ties delivery of results to this activity; the request runs on ioScheduler
        // and the callbacks come back on mainThreadScheduler.
        listProductGroupsSubscription = AppObservable.bindActivity(this,
                postService.get().listProductGroups(authorization, priceListId))
                .subscribeOn(ioScheduler)
                .observeOn(mainThreadScheduler)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        clearLayout();
                    }
                })
                .defaultIfEmpty(Collections.<ProductGroup>emptyList())
                .subscribe(new Action1<List<ProductGroup>>() {
                    @Override
                    public void call(List<ProductGroup> productGroups) {
                        createProductGroups(productGroups);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        userFeedback.error(localeStringFactory.fetchResource(R.string.error_fetching_product_groups));
                    }
                });
    }

    private void createProductGroups(List<ProductGroup> productGroups) {

        for (final ProductGroup productGroup : productGroups) {
            Button groupButton = tablesFactory.createButtonFromDimensions();
            groupButton.setText(productGroup.getName());

            // The row number from the factory listener is ignored; each button's callback captures
            // its own group.
            View.OnClickListener pureRowListener = tablesFactory.createPureRowListener(
                    new DefaultTablesFactory.CurrentRowListener() {
                        @Override
                        public void execute(Integer tableRowNumber) {
                            createProductListFromGroup(productGroup);
                        }
                    });

            groupButton.setOnClickListener(pureRowListener);

            groupsLayout.addView(groupButton);
        }

    }

    private void createProductListFromGroup(ProductGroup productGroup) {

        // Removes the group buttons so the product buttons take their place; getting back to the
        // groups needs a refresh.
        clearLayout();

        final String authorization = posPreferences.getUserAuthHeader().get();

        List<Product> products = productGroup.getProducts();
        for (final Product product : products) {
            Button productButton = tablesFactory.createButtonFromDimensions();
            productButton.setText(product.getName());

            // Click and long press get separate callbacks for the same product, and both capture
            // the auth header read above.
            DefaultTablesFactory.CurrentRowListener clickRowListener = getClickRowListener(product, authorization);
            DefaultTablesFactory.CurrentRowListener longPressListener = getLongPressListener(product, authorization);

            productButton.setOnClickListener(tablesFactory.createPureRowListener(clickRowListener));
            productButton.setOnLongClickListener(tablesFactory.createPureLongClickListener(longPressListener));

            groupsLayout.addView(productButton);
        }
    }

    private void clearLayout() {
        groupsLayout.removeAllViews();
        groupsLayout.invalidate();
        groupsLayout.refreshDrawableState();
    }

    private DefaultTablesFactory.CurrentRowListener getClickRowListener(final Product product, final String authorization) {
        return new DefaultTablesFactory.CurrentRowListener() {
            @Override
            public void execute(Integer tableRowNumber) {
                // Builds a LineItem from the product with no quantity set; the order id is read at
                // click time, so the order current at that moment is used.
                LineItem lineItem = new LineItem(product);
                Long orderId = userContext.getCurrentOrderId();
                putItemToOrder(authorization, lineItem, orderId);
            }
        };
    }

    private DefaultTablesFactory.CurrentRowListener getLongPressListener(final Product product, final String authorization) {
        return new DefaultTablesFactory.CurrentRowListener() {
            @Override
            public void execute(Integer tableRowNumber) {
                // Nothing is sent until the dialog calls apply with a quantity; returning true
                // reports the value as handled.
                userFeedback.showQuantitySelectorDialog(new Predicate<Double>() {
                    @Override
                    public boolean apply(Double quantity) {
                        LineItem lineItem = new LineItem(product);
                        lineItem.setQuantity(quantity);
                        Long orderId = userContext.getCurrentOrderId();
                        putItemToOrder(authorization, lineItem, orderId);
                        return true;
                    }
                });
            }
        };
    }

    /**
     * Shared by click and long press; each call overwrites putItemSubscription.
     */
    private void putItemToOrder(String authorization, LineItem lineItem, Long orderId) {
        putItemSubscription = AppObservable.bindActivity(this,
                postService.get().putItemToOrder(authorization, orderId, lineItem)
        ).subscribeOn(ioScheduler)
                .observeOn(mainThreadScheduler)
                .subscribe(new Action1<Orders>() {
                               @Override
                               public void call(Orders order) {
                                   // The order returned by the server replaces the cached current
                                   // order, so code reading UserContext sees the added item.
                                   userContext.setCurrentOrder(order);
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                String errorMessage = getThrowableMessage(
                                        throwable, R.string.failed_to_add_item_to_order);
                                userFeedback.error(errorMessage);
                            }
                        }
                );
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops pending callbacks from reaching the destroyed activity's views.
        super.onDestroy();

        if (putItemSubscription != null) {
            putItemSubscription.unsubscribe();
        }

        if (listProductGroupsSubscription != null) {
            listProductGroupsSubscription.unsubscribe();
        }
    }
}
