/*
 * Forwards Retrofit's log lines to SLF4J at debug level, so they appear only when debug logging is
 * enabled for this logger.
 */
package hr.taltalix.post.androidclient.util;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RestAdapter;

public class RetrofitLog implements RestAdapter.Log {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    @Inject
    RetrofitLog() {
    }

    @Override
    public void log(String message) {
        logger.debug(message);
    }
}
