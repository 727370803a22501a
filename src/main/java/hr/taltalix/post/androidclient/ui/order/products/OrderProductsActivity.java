/*
 * Searches the current price list by product name and shows the hits in a table whose rows add
 * products to the current order. onStart and tab changes wire the filter button to the current
 * order's price list, and pressing it sends the typed text as a name filter. Each result list is
 * rendered through OrderProductsTable with click and long-press callbacks that index into that
 * same list. A click adds one line item, a long press asks for a quantity first, and the order
 * returned by the server replaces the one in UserContext. Requests run on the I/O scheduler and
 * results arrive on the main thread.
 */
package hr.taltalix.post.androidclient.ui.order.products;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.common.base.Predicate;
import com.google.common.eventbus.Subscribe;

import hr.taltalix.pos.domain.commons.LineItem;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.PriceList;
import hr.taltalix.pos.domain.commons.Product;
import hr.taltalix.pos.domain.commons.ProductFilter;
import hr.taltalix.post.androidclient.R;
import hr.taltalix.post.androidclient.RoboCustomActivity;
import hr.taltalix.post.androidclient.ui.order.TabChangedEvent;
import hr.taltalix.post.androidclient.util.DefaultTablesFactory;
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

@ContentView(R.layout.products_order_layout)
public class OrderProductsActivity extends RoboCustomActivity {

    @InjectView(R.id.product_filter_button)
    private Button filterButton;
    @InjectView(R.id.products_filter_text_view)
    private TextView filterTextView;
    @InjectView(R.id.products_table)
    private TableLayout productsTable;

    private Subscription listProductsSubscription;
    private Subscription putItemSubscription;
    /**
     * Injected helper that builds the table rows; it must be pointed at productsTable before each
     * render.
     */
    private OrderProductsTable orderProductsTable;
    private UserContext userContext;

    @Inject
    public void setOrderProductsTable(OrderProductsTable orderProductsTable) {
        this.orderProductsTable = orderProductsTable;
    }

    @Inject
    public void setUserContext(UserContext userContext) {
        this.userContext = userContext;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Registration with the EventBus, so onTabChangedEvent runs on tab switches.
        eventBus.register(this);
    }

    @Subscribe
    public void onTabChangedEvent(final TabChangedEvent tabChangedEvent) {
        // Skips the reload while the helper has not been injected; otherwise the table is emptied
        // and reattached before the button is rewired.
        if (orderProductsTable != null) {
            productsTable.removeAllViews();
            orderProductsTable.setTableLayout(productsTable);
            Orders currentOrder = userContext.getCurrentOrder();
            changeOrder(currentOrder);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Unlike a tab change, start does not clear the table, so earlier results stay until the
        // next search.
        final Orders currentOrder = userContext.getCurrentOrder();
        changeOrder(currentOrder);
    }

    private void changeOrder(final Orders currentOrder) {
        // Without a current order only an alert is shown, and the filter button keeps any earlier
        // listener.
        if (currentOrder == null) {
            userFeedback.alert(localeStringFactory.fetchResource(R.string.error_empty_order));
        } else {
            PriceList priceList = currentOrder.getPriceList();
            final Long priceListId = priceList.getId();

            filterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The text is read when the button is pressed, so the latest typed filter is
                    // used; the price list id was fixed when the listener was set.
                    final String filterText = filterTextView.getText().toString();
                    filterProducts(filterText, priceListId);
                }
            });
        }
    }

    private void filterProducts(final String filterText, final Long priceListId) {

        // The auth header is read for each search and captured by the row callbacks built for its
        // results.
        final String authorization = posPreferences.getUserAuthHeader().get();

        ProductFilter productFilter = new ProductFilter();
        productFilter.setNameFilter(filterText);

        listProductsSubscription = AppObservable.bindActivity(this,
                postService.get().searchProducts(authorization, priceListId, productFilter))
                .subscribeOn(ioScheduler)
                .observeOn(mainThreadScheduler)
                .defaultIfEmpty(Collections.<Product>emptyList())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        productsTable.removeAllViews();
                        orderProductsTable.setTableLayout(productsTable);
                    }
                })
                .subscribe(new Action1<List<Product>>() {
                               @Override
                               public void call(List<Product> products) {
                                   // The listeners must be set before createTable; they close over
                                   // this products list, so a row number is looked up in the
                                   // results that built that row.
                                   orderProductsTable.setClickRowListener(getClickRowListener(products, authorization));
                                   orderProductsTable.setLongPressRowListener(getLongPressListener(products, authorization));
                                   orderProductsTable.createTable(products);
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // On failure the table is emptied and the text from
                                // getThrowableMessage is shown.
                                productsTable.removeAllViews();
                                String errorMessage = getThrowableMessage(throwable, R.string.error_fetching_products);
                                userFeedback.error(errorMessage);
                            }
                        }
                );
    }

    private DefaultTablesFactory.CurrentRowListener getClickRowListener(final List<Product> products, final String authorization) {
        return new DefaultTablesFactory.CurrentRowListener() {
            @Override
            public void execute(Integer tableRowNumber) {
                // Looks up the product by the number the factory listener passes, in the list
                // captured for this render.
                Product product = products.get(tableRowNumber);
                LineItem lineItem = new LineItem(product);
                Long orderId = userContext.getCurrentOrderId();
                putItemToOrder(authorization, lineItem, orderId);
            }
        };
    }

    private DefaultTablesFactory.CurrentRowListener getLongPressListener(final List<Product> products, final String authorization) {
        return new DefaultTablesFactory.CurrentRowListener() {
            @Override
            public void execute(final Integer tableRowNumber) {
                userFeedback.showQuantitySelectorDialog(new Predicate<Double>() {
                    @Override
                    public boolean apply(Double quantity) {
                        // The lookup happens after the dialog returns a quantity, still against
                        // the captured list.
                        Product product = products.get(tableRowNumber);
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
     * Each call replaces putItemSubscription.
     */
    private void putItemToOrder(String authorization, LineItem lineItem, Long orderId) {
        putItemSubscription = AppObservable.bindActivity(this,
                postService.get().putItemToOrder(authorization, orderId, lineItem)
        ).subscribeOn(ioScheduler)
                .observeOn(mainThreadScheduler)
                .subscribe(new Action1<Orders>() {
                               @Override
                               public void call(Orders order) {
                                   // The returned order becomes the current order in UserContext.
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
        // Unsubscribing keeps responses from reaching the views of a destroyed activity.
        super.onDestroy();

        if (listProductsSubscription != null) {
            listProductsSubscription.unsubscribe();
        }

        if (putItemSubscription != null) {
            putItemSubscription.unsubscribe();
        }
    }

    /**
     * Exposes the injected table view.
     */
    public TableLayout getProductsTable() {
        return productsTable;
    }
}
