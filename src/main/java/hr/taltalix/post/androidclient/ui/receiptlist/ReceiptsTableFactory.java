/*
 * Fills a caller-supplied TableLayout with a receipt table: a header row with identifier, payment
 * name and total labels, then one row per receipt with those three values, each row wired to a
 * left-swipe touch listener. The layout and the left-swipe listener must be set before
 * createTable, which appends without clearing, so the caller empties the layout first.
 * createHeader and createDataRows are protected so tests can run each step on its own.
 */
package hr.taltalix.post.androidclient.ui.receiptlist;

import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.common.annotations.VisibleForTesting;

import hr.taltalix.pos.domain.commons.Receipt;
import hr.taltalix.pos.domain.commons.value.Money;
import hr.taltalix.post.androidclient.R;
import hr.taltalix.post.androidclient.util.DefaultTablesFactory;
import hr.taltalix.post.androidclient.util.LocaleStringFactory;
import hr.taltalix.post.androidclient.util.TablesFactory;

import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReceiptsTableFactory {


    protected final Logger logger = LoggerFactory.getLogger(getClass().toString());
    private final TablesFactory tablesFactory;
    private final LocaleStringFactory localeStringFactory;
    private TableLayout tableLayout;
    /**
     * Captured into every row's touch listener as rows are built; setting it later leaves existing
     * rows unchanged.
     */
    private DefaultTablesFactory.CurrentRowListener swipeLeftRowListener;
    private DefaultTablesFactory.CurrentRowListener swipeRightRowListener;

    @Inject
    public ReceiptsTableFactory(TablesFactory tablesFactory, LocaleStringFactory localeStringFactory) {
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
     * Header first, then rows in list order; an empty list gives a table with only the header.
     * invalidate and refreshDrawableState then ask the layout to redraw.
     */
    public void createTable(List<Receipt> receipts) {
        createHeader();
        createDataRows(receipts);
        tableLayout.invalidate();
        tableLayout.refreshDrawableState();
    }

    @VisibleForTesting
    protected void createHeader() {
        TableRow tableHeader = tablesFactory.createTableHeader();
        String receiptIdentifierLabel = localeStringFactory.fetchResource(R.string.receipt_list_label);
        String receiptPaymentNameLabel = localeStringFactory.fetchResource(R.string.receipt_payment_name_label);
        String receiptTotalLabel = localeStringFactory.fetchResource(R.string.receipt_list_total);
        TextView name = tablesFactory.createTextView(receiptIdentifierLabel);
        TextView paymentName = tablesFactory.createTextView(receiptPaymentNameLabel);
        // The total column uses the price variants of the text view and label, unlike the two text
        // columns.
        TextView total = tablesFactory.createPriceTextView(receiptTotalLabel);
        tableHeader.addView(name);
        tableHeader.addView(paymentName);
        tableHeader.addView(total);
        TableLayout.LayoutParams layoutParams = tablesFactory.createLayoutParams();
        tableLayout.addView(tableHeader, layoutParams);
    }

    @VisibleForTesting
    protected void createDataRows(List<Receipt> receipts) {
        int row = 0;
        for (Receipt receipt : receipts) {
            TableRow tableRow = tablesFactory.createTableRow();
            tableRow.setBackgroundResource(R.drawable.selector);
            // Ids run 1, 2, 3 in list order, so the second receipt's row has id 2; the header row
            // gets none.
            tableRow.setId(++row);
            tableRow.setLayoutParams(tablesFactory.createLayoutParams());
            TextView nameLabel = tablesFactory.createDefaultLabel();
            nameLabel.setText(receipt.getIdentifier());
            TextView paymentNameLabel = tablesFactory.createDefaultLabel();
            // Each receipt must carry a payment, since its name is read without a null check.
            paymentNameLabel.setText(receipt.getPayment().getName());
            TextView totalLabel = tablesFactory.createPriceLabel();
            // The total is wrapped as a Money value through the hrk factory and shown as a plain
            // number string.
            totalLabel.setText(Money.hrk(receipt.getTotal()).toPlainNumberString());
            tableRow.addView(nameLabel);
            tableRow.addView(paymentNameLabel);
            tableRow.addView(totalLabel);
            tableRow.setOnTouchListener(tablesFactory.createSwipeTouchListener().createLeftSwipeListener(swipeLeftRowListener));
            tableLayout.addView(tableRow, tablesFactory.createLayoutParams());
        }
    }

}
