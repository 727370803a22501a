/*
 * Implements Printer by handing each print to a background thread, so callers never wait on
 * printer I/O. That thread connects the injected ConnectablePrinter, prints and disconnects. Jobs
 * run one at a time in submission order. A job that throws becomes a GeneralPrintJob stamped with
 * the current time and handed to the PrintSpooler. Message-based printing filters on the message
 * identifier before reaching the same path.
 */
package hr.taltalix.post.androidclient.util.print;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import hr.taltalix.pos.domain.commons.Message;
import hr.taltalix.post.androidclient.util.LocaleStringFactory;
import hr.taltalix.post.androidclient.util.UserFeedback;
import hr.taltalix.post.androidclient.util.print.spooler.GeneralPrintJob;
import hr.taltalix.post.androidclient.util.print.spooler.PrintSpooler;

import java.util.Calendar;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BixolonPrinter implements Printer {

    protected final Logger logger = LoggerFactory.getLogger(getClass().toString());

    /**
     * One worker thread per BixolonPrinter instance. Its queue is unbounded, so submissions do not
     * block.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final PrintSpooler printSpooler;
    private final LocaleStringFactory localeStringFactory;
    private final ConnectablePrinter connectablePrinter;
    private final UserFeedback userFeedback;

    @Inject
    public BixolonPrinter(PrintSpooler printSpooler,
                          LocaleStringFactory localeStringFactory,
                          ConnectablePrinter connectablePrinter,
                          UserFeedback userFeedback) {
        this.printSpooler = printSpooler;
        this.localeStringFactory = localeStringFactory;
        this.connectablePrinter = connectablePrinter;
        this.userFeedback = userFeedback;
    }


    @Override
    public void printMessageContent(Message message) {

        // Example: an identifier equal to OK_PRINT (200) prints the content. A null message, a
        // null identifier, or any other value, REDIRECT_PRINT included, prints nothing.
        if (message != null) {

            if (message.getIdentifier() != null) {

                if (message.getIdentifier().equals(OK_PRINT)) {
                    printStringContent(message.getContent());
                } else if (message.getIdentifier().equals(REDIRECT_PRINT)) {
                }
            }
        }
    }

    @Override
    public void printStringContent(final String content) {
        // Checked on the caller's thread before queuing, so null content throws
        // NullPointerException at once instead of being spooled.
        Preconditions.checkNotNull(content, "Content is NULL.");
        Preconditions.checkState(connectablePrinter != null, "ConnectablePrinter is NULL.");

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Connects on the executor thread, so each job connects, prints and
                    // disconnects before the next one starts. Exceptions never leave the executor.
                    // Every failure ends in the spooler, and disconnect still runs afterwards.
                    connectablePrinter.connect();
                    connectablePrinter.print(content);
                } catch (Exception e) {
                    // A PrintException built with no arguments has a null message, so it is
                    // spooled without a log line.
                    String message = e.getMessage();
                    if (!Strings.isNullOrEmpty(message)) {
                        logger.error(message);
                    }
                    // Failed prints are queued for a later retry
                    GeneralPrintJob printJob = GeneralPrintJob.createPrintJob(Calendar.getInstance(), content);
                    printSpooler.addGeneralPrintJob(printJob);
                } finally {
                    // BixolonConnectablePrinter.disconnect checks for a released service, so
                    // calling it again after print has disconnected is harmless.
                    if (connectablePrinter != null) {
                        connectablePrinter.disconnect();
                    }
                }
            }
        });

    }

}
