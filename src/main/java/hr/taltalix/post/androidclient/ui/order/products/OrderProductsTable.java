/*
 * Renders a product list into a supplied TableLayout as a header of total and name, plus one row
 * per product showing price and name. setTableLayout and both row listeners must be set before
 * createTable. createTable appends without clearing, so callers empty the layout first, as
 * OrderProductsActivity does. Row clicks and long presses go through TablesFactory wrappers to the
 * shared callbacks.
 */
package hr.taltalix.post.androidclient.ui.order.products;

import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.common.annotations.VisibleForTesting;

import hr.taltalix.pos.domain.commons.Product;
import hr.taltalix.pos.domain.commons.value.Money;
import hr.taltalix.post.androidclient.R;
import hr.taltalix.post.androidclient.util.DefaultTablesFactory;
import hr.taltalix.post.androidclient.util.LocaleStringFactory;
import hr.taltalix.post.androidclient.util.TablesFactory;

import java.util.List;

import javax.inject.Inject;

public class OrderProductsTable {

    private TableLayout tableLayout;
    /**
     * Shared by every row; createDataRows checks them only with assert statements, which run only
     * when assertions are enabled at runtime.
     */
    private DefaultTablesFactory.CurrentRowListener clickRowListener, longPressRowListener;
    private final TablesFactory tablesFactory;
    private final LocaleStringFactory localeStringFactory;

    @Inject
    public OrderProductsTable(TablesFactory tablesFactory,
                              LocaleStringFactory localeStringFactory) {
        this.tablesFactory = tablesFactory;
        this.localeStringFactory = localeStringFactory;
    }

    public void setTableLayout(TableLayout tableLayout) {
        this.tableLayout = tableLayout;
    }

    public void setClickRowListener(DefaultTablesFactory.CurrentRowListener onClickRowListener) {
        this.clickRowListener = onClickRowListener;
    }

    public void setLongPressRowListener(DefaultTablesFactory.CurrentRowListener onLongPressListener) {
        this.longPressRowListener = onLongPressListener;
    }

    /**
     * There is no removeAllViews here, so two calls on the same layout give two headers and
     * duplicate rows.
     */
    public void createTable(List<Product> data) {
        createHeader();
        createDataRows(data);
        tableLayout.invalidate();
        tableLayout.refreshDrawableState();
    }

    @VisibleForTesting
    protected void createHeader() {
        TableRow tableHeader = tablesFactory.createTableHeader();
        String productTotalLabel = localeStringFactory.fetchResource(R.string.product_total_label);
        String productNameLabel = localeStringFactory.fetchResource(R.string.product_name_label);

        // The price-then-name column order matches the cells added in createDataRows.
        TextView total = tablesFactory.createPriceTextView(productTotalLabel);
        TextView name = tablesFactory.createTextView(productNameLabel);

        tableHeader.addView(total);
        tableHeader.addView(name);
        TableLayout.LayoutParams layoutParams = tablesFactory.createLayoutParams();
        tableLayout.addView(tableHeader, layoutParams);
    }

    @VisibleForTesting
    protected void createDataRows(List<Product> data) {
        assert clickRowListener != null;
        assert longPressRowListener != null;

        int row = 0;

        for (Product item : data) {
            TableRow tableRow = tablesFactory.createTableRow();
            tableRow.setBackgroundResource(R.drawable.selector);
            // Ids run from 1 in list order.
            tableRow.setId(++row);
            tableRow.setLayoutParams(tablesFactory.createLayoutParams());
            TextView priceLabel = tablesFactory.createPriceLabel();
            // Shows the unit price, formatted through Money, with no quantity applied.
            priceLabel.setText(Money.hrk(item.getPrice()).toPlainNumberString());
            TextView nameLabel = tablesFactory.createDefaultLabel();
            nameLabel.setText(item.getName());

            tableRow.addView(priceLabel);
            tableRow.addView(nameLabel);

            // Each row gets new wrapper instances around the same two callbacks.
            tableRow.setOnClickListener(tablesFactory.createPureRowListener(clickRowListener));
            tableRow.setOnLongClickListener(tablesFactory.createPureLongClickListener(longPressRowListener));

            tableLayout.addView(tableRow, tablesFactory.createLayoutParams());
        }
    }
}
