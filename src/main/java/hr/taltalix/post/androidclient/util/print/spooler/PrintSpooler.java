package hr.taltalix.post.androidclient.util.print.spooler;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.inject.Singleton;

/**
 * Holds the print jobs that failed until they are printed again. One per injector, so the printer
 * that queues a job and the print-jobs screen see the same jobs.
 */
@Singleton
public class PrintSpooler {

    /**
     * The printer adds jobs from its own thread while the screen reads them; the set keeps the
     * order in which the jobs were added.
     */
    private final Set<GeneralPrintJob> printJobs = new CopyOnWriteArraySet<GeneralPrintJob>();

    public void addGeneralPrintJob(final GeneralPrintJob printJob) {
        printJobs.add(printJob);
    }

    public void removeGeneralPrintJob(final GeneralPrintJob printJob) {
        printJobs.remove(printJob);
    }

    public Set<GeneralPrintJob> getPrintJobs() {
        return Collections.unmodifiableSet(printJobs);
    }
}
