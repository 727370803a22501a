/*
 * Pairs a text whose printing failed with the time it was tried. Both values are fixed at
 * creation, and instances come only from createPrintJob because the constructor is private. The
 * getters return the stored Calendar and String themselves.
 */
package hr.taltalix.post.androidclient.util.print.spooler;

import java.util.Calendar;

/**
 * A text whose printing failed, with the time it was tried.
 */
public class GeneralPrintJob {

    private final Calendar calendar;
    private final String content;

    private GeneralPrintJob(final Calendar calendar, final String content) {
        this.calendar = calendar;
        this.content = content;
    }

    public static GeneralPrintJob createPrintJob(final Calendar calendar, final String content) {
        return new GeneralPrintJob(calendar, content);
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public String getContent() {
        return content;
    }
}
