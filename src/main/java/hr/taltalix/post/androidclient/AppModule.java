/*
 * Guice module that wires the Android client. It binds service, preference, feedback and factory
 * interfaces to their default implementations and installs the print module. It also supplies
 * singletons for the event bus, the HTTP client and the Retrofit error handler. The HTTP client
 * rejects responses whose protocol-version header differs from the version this client speaks, and
 * the error handler turns a server error body into an exception carrying the server's detail text.
 * PostService is unscoped and is rebuilt from the remote service factory on each injection, so
 * injecting it before the service configuration is valid fails.
 */
package hr.taltalix.post.androidclient;

import com.google.common.eventbus.EventBus;
import com.google.inject.AbstractModule;
import com.google.inject.BindingAnnotation;
import com.google.inject.Provides;
import com.google.inject.Scopes;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;

import hr.taltalix.pos.domain.commons.Message;
import hr.taltalix.post.androidclient.util.AndroidLocaleStringFactory;
import hr.taltalix.post.androidclient.util.AndroidPosPreferences;
import hr.taltalix.post.androidclient.util.DefaultIntentFactory;
import hr.taltalix.post.androidclient.util.DefaultTablesFactory;
import hr.taltalix.post.androidclient.util.DefaultUserFeedback;
import hr.taltalix.post.androidclient.util.DynamicServiceFactory;
import hr.taltalix.post.androidclient.util.Fonts;
import hr.taltalix.post.androidclient.util.GuiceRestAdapter;
import hr.taltalix.post.androidclient.util.IntentFactory;
import hr.taltalix.post.androidclient.util.LocaleStringFactory;
import hr.taltalix.post.androidclient.util.PosPreferences;
import hr.taltalix.post.androidclient.util.PostServiceFactory;
import hr.taltalix.post.androidclient.util.RemoteServiceFactory;
import hr.taltalix.post.androidclient.util.RetrofitDynamicServiceFactory;
import hr.taltalix.post.androidclient.util.TablesFactory;
import hr.taltalix.post.androidclient.util.UrlValidatorFactory;
import hr.taltalix.post.androidclient.util.UserFeedback;
import hr.taltalix.post.androidclient.util.WebposRestAdapter;
import hr.taltalix.post.androidclient.util.print.PrintModule;

import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.validation.Validation;
import javax.validation.Validator;

import org.apache.commons.validator.routines.UrlValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class AppModule extends AbstractModule {

    /**
     * Protocol version this client accepts; the OkHttp interceptor compares it as an exact string
     * with the value of the APP_PROTO_NAME response header.
     */
    public final static String APP_PROTO_VERSION = "1.2";
    public final static String APP_PROTO_NAME = "post-proto-version";

    /**
     * Qualifier that selects the background I/O Rx scheduler bound in configure.
     */
    @BindingAnnotation
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD })
    public @interface IoScheduler {
    }

    /**
     * Qualifier that selects the Android main-thread Rx scheduler, used to deliver results back on
     * the UI thread.
     */
    @BindingAnnotation
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD })
    public @interface MainThreadScheduler {
    }

    /**
     * Identifier passed to the singleton EventBus.
     */
    public final static String EVENT_BUS_NAME = "POStEB";

    /**
     * Qualifier under which MyErrorHandler is bound as a singleton Retrofit ErrorHandler.
     */
    @BindingAnnotation
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD })
    public @interface MyCustomErrorHandler { }

    @Override
    protected void configure() {
        install(new PrintModule());
        bind(GuiceRestAdapter.class).to(WebposRestAdapter.class);
        bind(DynamicServiceFactory.class).to(RetrofitDynamicServiceFactory.class);
        bind(RemoteServiceFactory.class).to(PostServiceFactory.class);
        bind(UserFeedback.class).to(DefaultUserFeedback.class);
        bind(PosPreferences.class).to(AndroidPosPreferences.class);
        bind(IntentFactory.class).to(DefaultIntentFactory.class);
        bind(TablesFactory.class).to(DefaultTablesFactory.class);
        bind(LocaleStringFactory.class).to(AndroidLocaleStringFactory.class);
        // Only the annotated key is bound, so an injection point that asks for a plain
        // ErrorHandler does not receive this handler.
        bind(ErrorHandler.class).annotatedWith(MyCustomErrorHandler.class).to(MyErrorHandler.class).in(Scopes.SINGLETON);

        // Both schedulers share the Scheduler type, so the qualifier annotation is the only thing
        // that tells the two bindings apart.
        bind(Scheduler.class).annotatedWith(IoScheduler.class).toInstance(Schedulers.io());
        bind(Scheduler.class).annotatedWith(MainThreadScheduler.class).toInstance(AndroidSchedulers.mainThread());

        // Registers the default font globally as a side effect of configure, so it runs each time
        // an injector is built with this module.
        CalligraphyConfig.initDefault(Fonts.DROID_SANS_MONO.getFontLocation(), R.xml.fonts);
    }

    /**
     * One EventBus per injector, so every poster and subscriber injected from it shares the same
     * bus.
     */
    @Provides
    @Singleton
    public EventBus provideEventBus() {
        return new EventBus(EVENT_BUS_NAME);
    }

    /**
     * Unscoped: each injection builds a new default validator factory and returns its validator.
     */
    @Provides
    public Validator provideValidator() {
        return Validation.buildDefaultValidatorFactory().getValidator();
    }

    /**
     * Retrofit error handler that prefers the server's own error text. It tries to read the
     * response body as a Message and, if that succeeds, replaces the RetrofitError with a plain
     * Exception whose message is the Message details.
     */
    static class MyErrorHandler implements ErrorHandler {

        protected final Logger logger = LoggerFactory.getLogger(this.getClass().toString());
        private final EventBus eventBus;
        private final UserFeedback userFeedback;
        private final LocaleStringFactory localeStringFactory;

        @Inject
        MyErrorHandler(EventBus eventBus, UserFeedback userFeedback, LocaleStringFactory localeStringFactory)
        {
            this.eventBus = eventBus;
            this.userFeedback = userFeedback;
            this.localeStringFactory = localeStringFactory;
        }

        @Override
        public Throwable handleError(RetrofitError e) {
            Message message = null;

            // Any exception while reading the body as a Message leaves message null, so the
            // original RetrofitError is returned unchanged.
            try {
                message = (Message) e.getBodyAs(Message.class);
            } catch(Exception ex) {}
            // Logged in both outcomes, with the localized prefix followed by the full
            // RetrofitError text.
            logger.error(localeStringFactory.fetchResource(R.string.error_http_service) + " " + e.toString());
            return message != null ? new Exception(message.getDetails()) : e;
        }
    }

    /**
     * Single shared client: connecting fails after 3 seconds, while reads and writes may each take
     * up to 60 seconds.
     */
    @Provides
    @Singleton
    public OkHttpClient provideOkClient(final LocaleStringFactory localeStringFactory) {
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setConnectTimeout(3, TimeUnit.SECONDS);
        okHttpClient.setReadTimeout(60, TimeUnit.SECONDS);
        okHttpClient.setWriteTimeout(60, TimeUnit.SECONDS);
        // Application interceptor that runs once around each call and inspects the response before
        // Retrofit sees it.
        okHttpClient.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                // A response without the header passes unchecked; only a present header with a
                // different value is rejected, e.g. "1.1" against "1.2".
                if(response.headers().names().contains(APP_PROTO_NAME)) {
                    String protoVersion = response.header(APP_PROTO_NAME);
                    if(!protoVersion.equals(APP_PROTO_VERSION)) {
                        // The body is closed before throwing so the connection is released. The
                        // exception message is the localized template filled with the expected
                        // version and then the received version.
                        response.body().close();
                        String s = localeStringFactory.fetchResource(R.string.invalid_rest_proto_version);
                        throw new IllegalStateException(String.format(s, APP_PROTO_VERSION, protoVersion));
                    }
                }
                return response;
            }
        });
        return okHttpClient;
    }

    /**
     * Throws rather than returning null when the factory yields no service, so callers must
     * complete the service configuration first.
     */
    @Provides
    public PostService providePostService(RemoteServiceFactory remoteServiceFactory) {
        if(remoteServiceFactory.newPostService().isPresent()) {
            return remoteServiceFactory.newPostService().get();
        }
        throw new IllegalStateException("Setup the configuration, service not valid.");
    }

    /**
     * Each create call returns UrlValidator's shared default instance.
     */
    @Provides
    @Singleton
    public UrlValidatorFactory provideUrlValidatorFactory() {
        return new UrlValidatorFactory() {
            @Override
            public UrlValidator create() {
                return UrlValidator.getInstance();
            }
        };
    }
}
