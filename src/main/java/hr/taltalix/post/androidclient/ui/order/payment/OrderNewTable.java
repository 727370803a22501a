/*
 * Renders an order's line items into a supplied TableLayout as a header row plus one swipeable row
 * per item, showing the line total, the quantity and the name. Callers must set the layout with
 * setTableLayout and set the swipe listeners before calling createTable. createTable wipes the
 * layout, adds the header, appends the rows and then asks the layout to redraw. All views come
 * from TablesFactory and the header texts from LocaleStringFactory, so this class only decides the
 * order and content of the cells.
 */
package hr.taltalix.post.androidclient.ui.order.payment;

import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import hr.taltalix.pos.domain.commons.LineItem;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.value.Money;
import hr.taltalix.pos.domain.commons.value.Quantity;
import hr.taltalix.post.androidclient.R;
import hr.taltalix.post.androidclient.util.DefaultTablesFactory;
import hr.taltalix.post.androidclient.util.LocaleStringFactory;
import hr.taltalix.post.androidclient.util.TablesFactory;

import java.math.BigDecimal;

import javax.inject.Inject;

public class OrderNewTable {

    /**
     * Target layout; it stays null until setTableLayout is called, which must happen before
     * createTable.
     */
    private TableLayout tableLayout;
    /**
     * Callbacks wrapped into each row's swipe touch listener; createDataRows requires the left
     * one, and the right one is passed through as set.
     */
    private DefaultTablesFactory.CurrentRowListener swipeLeftRowListener, swipeRightRowListener;
    private final TablesFactory tablesFactory;
    private final LocaleStringFactory localeStringFactory;

    @Inject
    public OrderNewTable(TablesFactory tablesFactory,
                         LocaleStringFactory localeStringFactory) {
        this.tablesFactory = tablesFactory;
        this.localeStringFactory = localeStringFactory;
    }

    public void setTableLayout(TableLayout tableLayout) {
        this.tableLayout = tableLayout;
    }

    public void setSwipeLeftRowListener(DefaultTablesFactory.CurrentRowListener swipeLeftRowListener) {
        this.swipeLeftRowListener = swipeLeftRowListener;
    }

    public void setSwipeRightRowListener(DefaultTablesFactory.CurrentRowListener swipeRightRowListener) {
        this.swipeRightRowListener = swipeRightRowListener;
    }

    /**
     * Clearing first means repeated calls replace the previous rendering instead of appending to
     * it.
     */
    public void createTable(Orders data) {
        tableLayout.removeAllViews();
        createHeader();
        createDataRows(data);
        tableLayout.invalidate();
        tableLayout.refreshDrawableState();
    }

    @VisibleForTesting
    protected void createHeader() {
        TableRow tableHeader = tablesFactory.createTableHeader();
        String productTotalLabel = localeStringFactory.fetchResource(R.string.product_total_label);
        String productQuantityLabel = localeStringFactory.fetchResource(R.string.product_quantity_label);
        String productNameLabel = localeStringFactory.fetchResource(R.string.product_name_label);

        // Header cells go in total, quantity, name order, the same order createDataRows uses for
        // each row, so the columns line up.
        TextView total = tablesFactory.createPriceTextView(productTotalLabel);
        TextView quantity = tablesFactory.createPriceTextView(productQuantityLabel);
        TextView name = tablesFactory.createTextView(productNameLabel);

        tableHeader.addView(total);
        tableHeader.addView(quantity);
        tableHeader.addView(name);
        TableLayout.LayoutParams layoutParams = tablesFactory.createLayoutParams();
        tableLayout.addView(tableHeader, layoutParams);
    }

    @VisibleForTesting
    protected void createDataRows(Orders data) {
        // Fails with a NullPointerException before any row is added when no left-swipe listener
        // was set.
        Preconditions.checkNotNull(swipeLeftRowListener);

        @SuppressWarnings("ConstantConditions")
        int row = 0;

        for (LineItem item : data.getLineItems()) {
            TableRow tableRow = tablesFactory.createTableRow();
            tableRow.setBackgroundResource(R.drawable.selector);
            // Ids count up from 1 in item order, so the first line item row gets id 1 and the
            // second gets id 2; the header gets no id here.
            tableRow.setId(++row);
            tableRow.setLayoutParams(tablesFactory.createLayoutParams());

            // The line total is price times quantity, with the quantity passed through a double: a
            // price of 12.50 and a quantity of 2 give a factor of BigDecimal 2.0 and a total of
            // 25.000, which Money then formats.
            BigDecimal itemTotal = item.getPrice().multiply(BigDecimal.valueOf(item.getQuantity().doubleValue()));

            TextView priceLabel = tablesFactory.createPriceLabel();
            priceLabel.setText(Money.hrk(itemTotal).toPlainNumberString());
            TextView quantityLabel = tablesFactory.createPriceLabel();
            quantityLabel.setText(Quantity.quant(item.getQuantity()).toString());
            TextView nameLabel = tablesFactory.createDefaultLabel();
            // Any non-null comment, even an empty string, puts a "(P) " prefix before the item
            // name.
            if (Optional.fromNullable(item.getComment()).isPresent()) {
                nameLabel.setText("(P) " + item.getName());
            } else {
                nameLabel.setText(item.getName());
            }

            tableRow.addView(priceLabel);
            tableRow.addView(quantityLabel);
            tableRow.addView(nameLabel);

            // Each row gets its own listener from the factory, wrapping the same two shared
            // callbacks.
            tableRow.setOnTouchListener(
                    tablesFactory.createSwipeTouchListener().createLeftRightSwipeListener(
                            swipeLeftRowListener,
                            swipeRightRowListener
                    )
            );

            tableLayout.addView(tableRow, tablesFactory.createLayoutParams());
        }
    }
}
