/*
 * Supplies the fixed endpoint, the injected custom error handler and the log level that the
 * dynamic service factories read when building RestAdapters.
 */
package hr.taltalix.post.androidclient.util;

import hr.taltalix.post.androidclient.AppModule;

import javax.inject.Inject;
import javax.inject.Singleton;

import retrofit.ErrorHandler;
import retrofit.RestAdapter;

@Singleton
public class WebposRestAdapter implements GuiceRestAdapter {

    public static final String ENDPOINT = "http://10.168.2.71:8080/webpos";

    /**
     * Field injection: the handler stays null until the injector fills it, so an instance built
     * with new returns null from getErrorHandler.
     */
    @Inject
    @AppModule.MyCustomErrorHandler
    private ErrorHandler errorHandler;

    @Override
    public String getEndpoint() {
        return ENDPOINT;
    }

    @Override
    public ErrorHandler getErrorHandler() {
        return errorHandler;
    }

    @Override
    public RestAdapter.LogLevel getLogLevel() {
        // BASIC logs only the request line and the response status, never headers or bodies.
        return RestAdapter.LogLevel.BASIC;
    }
}
