/*
 * Builds the order table into a TableLayout given from outside: a header row with ordinal number,
 * table number and price labels, then one row per order showing its identifier, table number and
 * total as HRK. The layout and both swipe listeners are kept as fields and must be set before
 * createTable. Every data row gets its own touch listener built from the same left and right
 * listener pair as they stand when the row is made. The factory never clears the layout, so
 * callers remove old views before building again.
 */
package hr.taltalix.post.androidclient.ui.orderslist;

import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.value.Money;
import hr.taltalix.post.androidclient.R;
import hr.taltalix.post.androidclient.util.DefaultTablesFactory;
import hr.taltalix.post.androidclient.util.LocaleStringFactory;
import hr.taltalix.post.androidclient.util.TablesFactory;

import java.util.List;

import javax.inject.Inject;

/**
 * Factory class for creating and manipulating order tables.
 */
public class OrdersTableFactory {

	private TableLayout tableLayout;
	private DefaultTablesFactory.CurrentRowListener swipeLeftRowListener;
	private DefaultTablesFactory.CurrentRowListener swipeRightRowListener;
	private final  TablesFactory tablesFactory;
	private final LocaleStringFactory localeStringFactory;
	
	/**
	 * Both helpers are injected; tablesFactory makes every row, label and layout params, and
	 * localeStringFactory supplies the header texts.
	 */
	@Inject
	public OrdersTableFactory(final TablesFactory tablesFactory, final LocaleStringFactory localeStringFactory) {
		this.tablesFactory = tablesFactory;
		this.localeStringFactory = localeStringFactory;
	}

	public void setTableLayout(final TableLayout tableLayout) {
		this.tableLayout = tableLayout;
	}
	
	public void setSwipeLeftRowListener(final DefaultTablesFactory.CurrentRowListener swipeLeftRowListener ) {
		this.swipeLeftRowListener = swipeLeftRowListener;
	}

	public void setSwipeRightRowListener(final DefaultTablesFactory.CurrentRowListener swipeRightRowListener ) {
		this.swipeRightRowListener = swipeRightRowListener;
	}
	
	/**
	 * The header is added first and then the data rows, so the header is always the first child of
	 * the layout. invalidate and refreshDrawableState ask the view to redraw with its new
	 * children. With an empty list only the header is added.
	 */
	public void createTable(final List<Orders> orders){
		createHeader();
		createDataRows(orders);
		tableLayout.invalidate();
		tableLayout.refreshDrawableState();
	}
	
	private void createHeader(){
		final TableRow tableHeader = tablesFactory.createTableHeader();
		final String ordinalNumberLabel = localeStringFactory.fetchResource(R.string.order_list_ordinal_number);
		final String tableNumberLabel = localeStringFactory.fetchResource(R.string.order_list_table_number);
		final String priceLabel = localeStringFactory.fetchResource(R.string.order_list_price);
		tableHeader.addView(tablesFactory.createTextView(ordinalNumberLabel));
		tableHeader.addView(tablesFactory.createTextView(tableNumberLabel));
		tableHeader.addView(tablesFactory.createPriceTextView(priceLabel));
		// Each addView call creates fresh layout params from tablesFactory rather than sharing one
		// instance between rows.
		tableLayout.addView(tableHeader,tablesFactory.createLayoutParams());
	}
	
	/**
	 * Row ids count from 1 in list order: for three orders the rows get ids 1, 2 and 3, while the
	 * header row gets no id here.
	 */
	private void createDataRows(final List<Orders> orders){
		int row =0;
		for (final Orders order : orders) {
            final TableRow tableRow = tablesFactory.createTableRow();
			tableRow.setBackgroundResource(R.drawable.selector);
			tableRow.setId(++row);
			tableRow.setLayoutParams( tablesFactory.createLayoutParams());
			
            final TextView nameLabel = tablesFactory.createDefaultLabel();
            nameLabel.setText(order.getIdentifier());
            final TextView tableNumLabel = tablesFactory.createDefaultLabel();
            tableNumLabel.setText(order.getTableNumber().toString());
            final TextView totalLabel = tablesFactory.createPriceLabel();
            totalLabel.setText( Money.hrk(order.getTotal()).toPlainNumberString());

            tableRow.addView(nameLabel);
            tableRow.addView(tableNumLabel);
            tableRow.addView(totalLabel);
			
			// A new swipe touch listener is made for each row from the listener fields current at
			// this moment; both listeners receive a row number and work out the order from it
			// themselves.
			tableRow.setOnTouchListener(tablesFactory.createSwipeTouchListener().createLeftRightSwipeListener(swipeLeftRowListener, swipeRightRowListener));
            tableLayout.addView(tableRow,tablesFactory.createLayoutParams());
        }
	}

}
