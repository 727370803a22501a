/*
 * Variant of RetrofitDynamicServiceFactory whose asynchronous calls run on the caller's thread,
 * because the HTTP executor runs each task inline. It sends the same header names with fixed
 * device id and version values, relies on Retrofit's default converter and logger, and takes error
 * handling and log level from a freshly provided GuiceRestAdapter.
 */
package hr.taltalix.post.androidclient.util;

import com.squareup.okhttp.OkHttpClient;

import hr.taltalix.post.androidclient.AppModule;

import java.util.concurrent.Executor;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;

@Singleton
public class SyncRetrofitDynamicServiceFactory implements DynamicServiceFactory {

    private final OkHttpClient okHttpClient;
    private final Provider<GuiceRestAdapter> guiceRestAdapter;

    @Inject
    public SyncRetrofitDynamicServiceFactory(final OkHttpClient okHttpClient, final Provider<GuiceRestAdapter> guiceRestAdapter) {
        this.okHttpClient = okHttpClient;
        this.guiceRestAdapter = guiceRestAdapter;
    }

    /**
     * Built anew for each call. Passing the inline executor as the HTTP executor makes an
     * asynchronous call block its caller until the request finishes, so it must not be called on
     * the Android main thread, which forbids network access.
     */
    public RestAdapter createHttpRest(final String httpAddress) {
        final OkClient client = new OkClient(okHttpClient);
        final GuiceRestAdapter adapter = guiceRestAdapter.get();

        return new RestAdapter.Builder()
                .setEndpoint(httpAddress)
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        request.addHeader("content-type", "application/json; charset=UTF-8");
                        request.addHeader(RetrofitDynamicServiceFactory.ANDROID_ID, "1010101");
                        request.addHeader(RetrofitDynamicServiceFactory.POST_VERSION, "1.0.2");
                        request.addHeader(AppModule.APP_PROTO_NAME, AppModule.APP_PROTO_VERSION);
                    }
                })
                .setErrorHandler(adapter.getErrorHandler())
                .setLogLevel(adapter.getLogLevel())
                .setClient(client)
                .setExecutors(new SynchronousExecutor(), null)
                .build();
    }

    @Override
    public <T> T createService(final String httpAddress, final Class<T> clazz) {
        return createHttpRest(httpAddress).create(clazz);
    }

    /**
     * Executor that runs each task on the thread calling execute, with no queue or thread pool.
     */
    public final class SynchronousExecutor implements Executor {

        @Override
        public void execute(Runnable r) {
            r.run(); // runs the HTTP request synchronously on the calling thread

        }
    }
}
