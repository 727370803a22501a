/*
 * Base Retrofit callback whose subclasses supply only success handling; every failure goes to the
 * user by passing the RetrofitError's message to UserFeedback.error, with no logging or retry.
 */
package hr.taltalix.post.androidclient.util;

import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class SuccessCallback<T> implements retrofit.Callback<T> {

    private final UserFeedback userFeedback;

    protected SuccessCallback(final UserFeedback userFeedback) {
        this.userFeedback = userFeedback;
    }

    @Override
    public void failure(final RetrofitError error) {
        userFeedback.error(error.getMessage());
    }

    @Override
    public abstract void success(final T result, Response response);
}
