package hr.taltalix.post.androidclient.util;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

/**
 * Contract for creating the widgets of table screens and the listeners that react to row taps,
 * long presses and swipes. createCurrentRowListener builds, from a ParametriExecutor of Integer,
 * the CurrentRowListener that the click and long-click factories take, so one row callback can
 * back several listeners.
 */
public interface TablesFactory {

    Button createButton();

    Button createButtonFromDimensions();

    DefaultTablesFactory.CurrentRowListener createCurrentRowListener(final DefaultTablesFactory.ParametriExecutor<Integer> rowListener);

    TextView createDefaultLabel();

    LinearLayout createHorizontalLayout();

    TableLayout.LayoutParams createLayoutParams();

    TextView createPriceLabel();

    TextView createPriceTextView(final String priceTag);

    View.OnLongClickListener createPureLongClickListener(final DefaultTablesFactory.CurrentRowListener currentRowListener);

    View.OnClickListener createPureRowListener(final DefaultTablesFactory.CurrentRowListener currentRowListener);

    /**
     * Unlike createPureRowListener, this variant also receives the TableLayout and the TableRow.
     */
    View.OnClickListener createRowListener(final TableLayout tableLayout, final TableRow tableRow,
                                           final DefaultTablesFactory.CurrentRowListener currentRowListener);

    DefaultTablesFactory.SwipeTouchFactory createSwipeTouchListener();

    TableRow createTableHeader();

    TableRow createTableRow();

    TextView createTextView(final String headerItem);
}
