/*
 * Base Retrofit callback that shows failures to the user, logs them, and also guards the success
 * path. Subclasses implement successCall, and any exception it throws is logged and turned into a
 * user error message instead of propagating out of success.
 */
package hr.taltalix.post.androidclient.util;

import com.google.common.base.Strings;
import com.google.common.base.Throwables;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class SuccessCallbackErrorHandling<T> implements retrofit.Callback<T> {

    protected final Logger logger;
    private final UserFeedback userFeedback;

    protected SuccessCallbackErrorHandling(final UserFeedback userFeedback) {
        // getClass() returns the concrete subclass, so each subclass gets its own logger, named
        // with the 'class ' prefix that Class.toString adds.
        this.logger = LoggerFactory.getLogger(getClass().toString());
        this.userFeedback = userFeedback;
    }

    @Override
    public void failure(final RetrofitError error) {
        userFeedback.error(error.getMessage());
        logger.error(String.format("Retrofit failure on %s class. Error message '%s'.", getClass(), error.getMessage()));
    }

    @Override
    public void success(final T result, Response response) {
        try {
            successCall(result, response);
        } catch (Exception e) {
            // The root cause's message is preferred; when it is null or empty, the outer
            // exception's toString is shown instead, so a bare NullPointerException gives
            // 'java.lang.NullPointerException'.
            String rootCauseMessage = Throwables.getRootCause(e).getMessage();
            logger.error(String.format("Retrofit failure on %s class. Error message '%s'.", getClass(), rootCauseMessage));
            if (Strings.isNullOrEmpty(rootCauseMessage)) {
                userFeedback.error(e.toString());
            } else {
                userFeedback.error(rootCauseMessage);
            }
        }
    }

    public abstract void successCall(final T result, Response response);
}
