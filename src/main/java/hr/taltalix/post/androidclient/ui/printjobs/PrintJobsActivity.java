/*
 * Lists the jobs held by the print spooler in a table and lets the user reprint one by swiping its
 * row to the right and confirming. onStart copies the spooler's set into a list, hands the layout
 * and a swipe listener to PrintJobsTableFactory, then has it build the rows from that same list,
 * so the row number given to the listener indexes the list in the order the rows were drawn. A
 * confirmed reprint runs on a single background thread, which removes the job from the spooler,
 * prints its content and puts the job back if either step throws.
 */
package hr.taltalix.post.androidclient.ui.printjobs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TableLayout;

import com.google.common.collect.Lists;

import hr.taltalix.post.androidclient.R;
import hr.taltalix.post.androidclient.RoboCustomActivity;
import hr.taltalix.post.androidclient.util.DefaultTablesFactory;
import hr.taltalix.post.androidclient.util.print.spooler.GeneralPrintJob;
import hr.taltalix.post.androidclient.util.print.spooler.PrintSpooler;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.print_job_list_layout)
public class PrintJobsActivity extends RoboCustomActivity {

    private PrintSpooler printSpooler;
    private PrintJobsTableFactory printJobsTableFactory;
    /**
     * One worker thread, so reprints confirmed in quick succession print one after another in
     * confirmation order rather than at the same time.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();

    @InjectView(R.id.print_jobs_table)
    private TableLayout printJobsTableLayout;

    @Inject
    public void setPrintSpooler(PrintSpooler printSpooler) {
        this.printSpooler = printSpooler;
    }

    @Inject
    public void setPrintJobsTableFactory(PrintJobsTableFactory printJobsTableFactory) {
        this.printJobsTableFactory = printJobsTableFactory;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this activity's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        eventBus.register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        final Set<GeneralPrintJob> printJobs = printSpooler.getPrintJobs();
        // Copied once per start; the listener below and createTable must share this list, since a
        // set has no index to look a row up by.
        final List<GeneralPrintJob> printJobsList = Lists.newArrayList(printJobs);
        // Layout and listener must both be set before createTable, because each row captures the
        // listener when it is created.
        // A new start rebuilds the table, so the rows of an earlier start are removed first.
        printJobsTableLayout.removeAllViews();
        printJobsTableFactory.setTableLayout(this.printJobsTableLayout);
        printJobsTableFactory.setSwipeRightRowListener(new DefaultTablesFactory.CurrentRowListener() {
            @Override
            public void execute(Integer tableRowNumber) {
                final GeneralPrintJob generalPrintJob = printJobsList.get(tableRowNumber);
                String message = localeStringFactory.fetchResource(R.string.print_job_confirmation);
                userFeedback.dialog(message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The job leaves the spooler before printing, and the catch
                                    // puts it back, so a job whose print throws stays queued for a
                                    // later attempt.
                                    printSpooler.removeGeneralPrintJob(generalPrintJob);
                                    printer.printStringContent(generalPrintJob.getContent());
                                } catch (Exception e) {
                                    printSpooler.addGeneralPrintJob(generalPrintJob);
                                }
                            }
                        });
                        // Closes the screen right after queueing the work, without waiting for the
                        // print to finish or fail.
                        finish();
                    }
                });
            }
        });
        printJobsTableFactory.createTable(printJobsList);
    }
}
