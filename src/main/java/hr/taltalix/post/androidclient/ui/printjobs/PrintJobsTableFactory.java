/*
 * Builds the print-job table into a TableLayout supplied by the caller: a header with date and
 * time labels, then one row per job showing the job's calendar as a date and a time, each row
 * carrying a right-swipe touch listener. setTableLayout and setSwipeRightRowListener must be
 * called before createTable, which appends views without clearing the layout, so callers remove
 * old rows themselves.
 */
package hr.taltalix.post.androidclient.ui.printjobs;

import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import hr.taltalix.post.androidclient.R;
import hr.taltalix.post.androidclient.util.DefaultTablesFactory;
import hr.taltalix.post.androidclient.util.LocaleStringFactory;
import hr.taltalix.post.androidclient.util.TablesFactory;
import hr.taltalix.post.androidclient.util.print.spooler.GeneralPrintJob;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PrintJobsTableFactory {

    protected final Log logger = LogFactory.getLog(PrintJobsTableFactory.class);
    private final TablesFactory tablesFactory;
    private final LocaleStringFactory localeStringFactory;
    private TableLayout tableLayout;
    /**
     * Read when each row is built, so changing it afterwards does not affect rows already in the
     * table.
     */
    private DefaultTablesFactory.CurrentRowListener swipeRightRowListener;

    @Inject
    public PrintJobsTableFactory(TablesFactory tablesFactory, LocaleStringFactory localeStringFactory) {
        this.tablesFactory = tablesFactory;
        this.localeStringFactory = localeStringFactory;
    }

    public void setTableLayout(TableLayout tableLayout) {
        this.tableLayout = tableLayout;
    }

    public void setSwipeRightRowListener(DefaultTablesFactory.CurrentRowListener swipeRightRowListener) {
        this.swipeRightRowListener = swipeRightRowListener;
    }

    /**
     * The header is added first, so it is the layout's first child and data rows follow in list
     * order; an empty list yields a header alone.
     */
    public void createTable(List<GeneralPrintJob> printJobs) {
        createHeader();
        createDataRows(printJobs);
        tableLayout.invalidate();
        tableLayout.refreshDrawableState();
    }

    private void createHeader() {
        TableRow tableHeader = tablesFactory.createTableHeader();
        String dateLabel = localeStringFactory.fetchResource(R.string.date_label);
        String timeLabel = localeStringFactory.fetchResource(R.string.time_label);
        tableHeader.addView(tablesFactory.createTextView(dateLabel));
        tableHeader.addView(tablesFactory.createTextView(timeLabel));
        tableLayout.addView(tableHeader, tablesFactory.createLayoutParams());
    }

    private void createDataRows(List<GeneralPrintJob> printJobs) {
        int row = 0;
        for (GeneralPrintJob printJob : printJobs) {
            TableRow tableRow = tablesFactory.createTableRow();
            tableRow.setBackgroundResource(R.drawable.selector);
            // Ids count from 1 in list order, so the third job's row gets id 3; the header gets no
            // id here.
            tableRow.setId(++row);
            tableRow.setLayoutParams(tablesFactory.createLayoutParams());
            Date time = printJob.getCalendar().getTime();
            TextView labelDate = tablesFactory.createDefaultLabel();
            // Day, month and four-digit year separated by dots, formatted in the device's default
            // time zone.
            labelDate.setText(new SimpleDateFormat("dd.MM.yyyy").format(time));
            TextView labelTime = tablesFactory.createDefaultLabel();
            labelTime.setText(convertToTime(time));
            tableRow.addView(labelDate);
            tableRow.addView(labelTime);
            tableRow.setOnTouchListener(tablesFactory.createSwipeTouchListener().createRightSwipeListener(swipeRightRowListener));
            tableLayout.addView(tableRow, tablesFactory.createLayoutParams());
        }
    }

    /**
     * Formats as 24-hour hours:minutes:seconds, so a quarter past two in the afternoon shows as
     * 14:15:00.
     */
    private String convertToTime(Date date) {
        DateFormat df = new SimpleDateFormat("HH:mm:ss");
        return df.format(date);
    }
}
