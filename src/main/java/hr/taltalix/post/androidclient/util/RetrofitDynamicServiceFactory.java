/*
 * Creates Retrofit service proxies bound to a caller-given base address, all sharing one
 * OkHttpClient. Each call builds a fresh RestAdapter. Its interceptor stamps every request with a
 * JSON content type, the device id from PosPreferences, the trimmed app version and AppModule's
 * protocol name and version. Error handling and log level come from a newly provided
 * GuiceRestAdapter, and log output goes through RetrofitLog.
 */
package hr.taltalix.post.androidclient.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;

import hr.taltalix.post.androidclient.AppModule;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

@Singleton
public class RetrofitDynamicServiceFactory implements DynamicServiceFactory {

    /**
     * Header names that SyncRetrofitDynamicServiceFactory reuses, so both factories send the same
     * keys.
     */
    public static final String ANDROID_ID = "android-id";
    public static final String POST_VERSION = "post-version";

    private final OkHttpClient okHttpClient;
    private final PosPreferences posPreferences;
    private final Version version;
    private final Provider<GuiceRestAdapter> guiceRestAdapter;
    private final RetrofitLog retrofitLog;

    @Inject
    public RetrofitDynamicServiceFactory(final OkHttpClient okHttpClient, final PosPreferences posPreferences,
                                         final Version version, final Provider<GuiceRestAdapter> guiceRestAdapter,
                                         final RetrofitLog retrofitLog) {
        this.okHttpClient = okHttpClient;
        this.posPreferences = posPreferences;
        this.version = version;
        this.guiceRestAdapter = guiceRestAdapter;
        this.retrofitLog = retrofitLog;
    }

    /**
     * Nothing is cached: each call wraps the shared OkHttpClient in a new OkClient and fetches a
     * GuiceRestAdapter from the provider, so the error handler and log level are whatever the
     * provider returns at that moment.
     */
    public RestAdapter createHttpRest(final String httpAddress) {
        final OkClient client = new OkClient(okHttpClient);
        final GuiceRestAdapter adapter = guiceRestAdapter.get();

        // This pattern carries no time zone or fractional seconds, and Gson formats dates in the
        // device's default time zone.
        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

        return new RestAdapter.Builder()
                .setEndpoint(httpAddress)
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        request.addHeader("content-type", "application/json; charset=UTF-8");
                        request.addHeader(ANDROID_ID, posPreferences.getAndroidId());
                        // The version name ends with a line break, which a header value may not
                        // hold, so it is sent trimmed.
                        request.addHeader(POST_VERSION, version.getVersionName().trim());
                        request.addHeader(AppModule.APP_PROTO_NAME, AppModule.APP_PROTO_VERSION);
                    }
                })
                .setConverter(new GsonConverter(gson))
                .setErrorHandler(adapter.getErrorHandler())
                .setLogLevel(adapter.getLogLevel())
                .setLog(retrofitLog)
                .setClient(client)
                .build();
    }

    /**
     * Each call builds a new RestAdapter and Gson, so holding on to the returned proxy avoids
     * rebuilding them.
     */
    @Override
    public <T> T createService(final String httpAddress, final Class<T> clazz) {
        return createHttpRest(httpAddress).create(clazz);
    }
}
