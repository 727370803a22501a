/*
 * Base for Retrofit callbacks that only log failures. Subclasses implement success, while failure
 * writes the error message at error level and does nothing else, so the caller is not told of the
 * failure.
 */
package hr.taltalix.post.androidclient.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class CleanCallback<T> implements retrofit.Callback<T> {

    protected final Logger logger = LoggerFactory.getLogger(getClass().toString());

    @Override
    public void failure(RetrofitError error) {
        logger.error(error.getMessage());
    }

    @Override
    public abstract void success(T t, Response response);
}
