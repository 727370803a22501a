/*
 * Drives the app's printing under Robolectric. Messages given to the Printer are checked in the
 * printed output. Failed prints are checked to land in the PrintSpooler queue and to be listed and
 * reprinted from PrintJobsActivity. The configuration screens are checked for choosing a printer
 * and for refusing a server with a different protocol version. Success or failure of a print is
 * steered through the BxlService.OUTPUT_PROPERTY system property, which names where BxlService
 * writes printed text. Results are polled with await rather than read once.
 */
package hr.taltalix.post.androidclient.util.print;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bixolon.android.library.BxlService;
import com.google.common.base.Supplier;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import hr.taltalix.pos.domain.commons.Message;
import hr.taltalix.post.androidclient.R;
import hr.taltalix.post.androidclient.ServerTestBase;
import hr.taltalix.post.androidclient.ui.configuration.ConfigurationActivity;
import hr.taltalix.post.androidclient.ui.printjobs.PrintJobsActivity;
import hr.taltalix.post.androidclient.ui.userconfiguration.UserConfigurationActivity;
import hr.taltalix.post.androidclient.util.print.spooler.GeneralPrintJob;
import hr.taltalix.post.androidclient.util.print.spooler.PrintSpooler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import roboguice.RoboGuice;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.not;

/**
 * Jobs 21 to 24: printing and its queue of failed jobs, the user's printer, and the errors that
 * reach the user.
 */
public class PrintingJobsTest extends ServerTestBase {

    /**
     * Polls until the spooler holds exactly the given number of failed jobs. It waits both for a
     * job to be queued (1) and for the queue to drain (0).
     */
    private static void awaitJobs(final PrintSpooler spooler, final int jobs) {
        await(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                return spooler.getPrintJobs().size() == jobs;
            }
        });
    }

    @Test
    public void onlyAMessageToPrintIsPrinted() {
        ConfigurationActivity activity = start(ConfigurationActivity.class, new Intent());
        Printer printer = RoboGuice.getInjector(activity).getInstance(Printer.class);
        // Only the two messages with identifier 200 are expected in the output. The 307 and 400
        // messages print nothing, and the null call must not throw.
        printer.printMessageContent(new Message(307, "Redirected.", "REDIRECTED"));
        printer.printMessageContent(new Message(400, "Refused.", "REFUSED"));
        printer.printMessageContent(null);
        printer.printMessageContent(new Message(200, "Receipt created.", "RECEIPT"));
        // A second print right after the first: each job keeps its own connection.
        printer.printMessageContent(new Message(200, "Receipt created.", "NEXT RECEIPT"));
        final PrintSpooler spooler = RoboGuice.getInjector(activity).getInstance(PrintSpooler.class);
        // The wait ends either when the last receipt is printed or as soon as any job is queued. A
        // failed print therefore ends the wait early and fails the assertion below instead of
        // being waited on.
        await(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                return awaitPrinted().contains("NEXT RECEIPT") || !spooler.getPrintJobs().isEmpty();
            }
        });
        assertThat(spooler.getPrintJobs().isEmpty(), is(true));
        String printedText = awaitPrinted();
        // BxlService ends each printed text with a newline, so consecutive receipts appear as
        // RECEIPT, a newline, then NEXT RECEIPT, which also proves their order.
        assertThat(printedText, containsString("RECEIPT\nNEXT RECEIPT"));
        assertThat(printedText, not(containsString("REDIRECTED")));
        assertThat(printedText, not(containsString("REFUSED")));
    }

    @Test
    public void aFailedPrintIsQueuedListedAndReprinted() throws IOException {
        // The output is pointed at the printed file's parent directory. BxlService.PrintText then
        // cannot open a FileOutputStream on it and returns a write failure, so the test print is
        // expected to be queued.
        System.setProperty(BxlService.OUTPUT_PROPERTY, printed.getParent());
        ConfigurationActivity configuration = start(ConfigurationActivity.class, new Intent());
        configuration.getTestPrintButton().performClick();
        PrintSpooler spooler = RoboGuice.getInjector(configuration).getInstance(PrintSpooler.class);
        awaitJobs(spooler, 1);

        // Coming back to the list shows the header and the job once.
        ActivityController<PrintJobsActivity> jobsScreen = Robolectric.buildActivity(PrintJobsActivity.class, new Intent()).setup();
        // Child 0 of the table is the header and child 1 the single job. A job listed twice after
        // resuming would raise the count to 3.
        PrintJobsActivity jobs = jobsScreen.pause().stop().restart().resume().get();
        TableLayout table = (TableLayout) jobs.findViewById(R.id.print_jobs_table);
        assertThat(table.getChildCount(), equalTo(2));
        String date = text((TextView) ((TableRow) table.getChildAt(1)).getChildAt(0));
        // The first cell of the job row shows the job's date, which for a job made now is today in
        // dd.MM.yyyy.
        assertThat(date, equalTo(new SimpleDateFormat("dd.MM.yyyy").format(new Date())));

        // The printer still fails: the reprinted job is queued again, as a new job.
        final PrintSpooler queue = spooler;
        // The original job is kept so the wait below can tell a requeued new job from the failed
        // one still sitting in the queue.
        final GeneralPrintJob failed = spooler.getPrintJobs().iterator().next();
        swipe(table.getChildAt(1), true);
        confirm();
        await(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                return queue.getPrintJobs().size() == 1 && !queue.getPrintJobs().contains(failed);
            }
        });
        // Once the reprint is confirmed, the jobs screen closes itself.
        assertThat(jobs.isFinishing(), is(true));

        // From here prints go to the file itself, so the next reprint succeeds.
        System.setProperty(BxlService.OUTPUT_PROPERTY, printed.getPath());
        // A fresh PrintJobsActivity is started because the previous one has finished.
        jobs = start(PrintJobsActivity.class, new Intent());
        table = (TableLayout) jobs.findViewById(R.id.print_jobs_table);
        swipe(table.getChildAt(1), true);
        confirm();
        // The test print's text reaching the file shows the reprint was sent, and the queue must
        // then be empty.
        assertThat(awaitPrinted(), containsString("POSt test print info"));
        awaitJobs(spooler, 0);
    }

    @Test
    public void userConfigurationSelectsAPrinterOfTheServer() {
        login();
        UserConfigurationActivity configuration = start(UserConfigurationActivity.class, new Intent());
        // The dialog lists the printers the server returns; the test expects Bar printer at
        // position 1 and picks it.
        configuration.findViewById(R.id.select_printer_button).performClick();
        AlertDialog printers = awaitDialog(null);
        assertThat(String.valueOf(printers.getListView().getAdapter().getItem(1)), equalTo("Bar printer"));
        Shadows.shadowOf(printers).clickOnItem(1);
        // The toast text matches the message PosStore.selectPrinter builds, which names the
        // printer and the POS identifier of the session. This is why login runs first.
        assertThat(awaitToast(), equalTo("Bar printer selected for POS " + POS_ID + "."));
        assertThat(configuration.isFinishing(), is(true));
    }

    @Test
    public void anotherProtocolVersionOfTheServerIsRefused() throws IOException {
        // A second HTTP server on a free loopback port (port 0) answers every path with 200 and a
        // minimal body. It declares protocol version 9.9 in the post-proto-version header.
        HttpServer otherServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        otherServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = "{\"ipAddress\":\"127.0.0.1\"}".getBytes("UTF-8");
                exchange.getResponseHeaders().add("post-proto-version", "9.9");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        otherServer.start();
        try {
            ConfigurationActivity configuration = start(ConfigurationActivity.class, new Intent());
            // The app is pointed at this server instead of the usual one and then pinged.
            configuration.getIpAddressView().setText("http://127.0.0.1:" + otherServer.getAddress().getPort());
            configuration.getPingPosButton().performClick();
            String error = message(awaitDialog(null));
            assertThat(error, containsString(string(R.string.error_server_ping)));
            // The message is formatted with 1.2, the version PosServer also sends, and 9.9, the
            // version this server declared.
            assertThat(error, containsString(String.format(string(R.string.invalid_rest_proto_version), "1.2", "9.9")));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            otherServer.stop(0);
        }
    }
}
