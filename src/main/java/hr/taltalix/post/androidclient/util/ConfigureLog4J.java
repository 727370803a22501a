/*
 * Sets up log4j to write all levels to post.log in external storage, flushing after each event.
 * Loggers under org.apache are limited to ERROR, and loggers under com.squareup stay at ALL.
 */
package hr.taltalix.post.androidclient.util;

import android.os.Environment;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;

import org.apache.log4j.Level;

public class ConfigureLog4J {

    /**
     * 1024 * 1024 * 100 = 104,857,600 bytes, which is 100 MiB.
     */
    private static final int maxFileSize = 1024 * 1024 * 100;

    public static void configure() {
        String fileName = Environment.getExternalStorageDirectory() + File.separator + "post.log";
        final LogConfigurator logConfigurator = new LogConfigurator(fileName, Level.ALL);
        logConfigurator.setImmediateFlush(true);
        logConfigurator.setUseFileAppender(true);
        logConfigurator.setLevel("org.apache", Level.ERROR);
        logConfigurator.setLevel("com.squareup", Level.ALL);
        logConfigurator.configure();
    }

}
