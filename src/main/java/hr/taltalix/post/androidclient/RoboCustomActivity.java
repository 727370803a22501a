/*
 * Base activity for the app's screens. RoboGuice fills in the shared services through the @Inject
 * setters. On create it sets up logging and locks the screen to portrait. After create it titles
 * the window with the stored POS identifier. It wraps the base context for Calligraphy fonts
 * unless the static testing flag is set. As a SyncErrorHandler it shows the reason of each
 * SyncTaskException it receives from the event bus as an error. It also builds localized error
 * texts from a string resource plus a throwable's message.
 */
package hr.taltalix.post.androidclient;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.google.common.base.Strings;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import hr.taltalix.post.androidclient.ui.configuration.Language;
import hr.taltalix.post.androidclient.util.ConfigureLog4J;
import hr.taltalix.post.androidclient.util.IntentFactory;
import hr.taltalix.post.androidclient.util.LocaleStringFactory;
import hr.taltalix.post.androidclient.util.PosPreferences;
import hr.taltalix.post.androidclient.util.UserFeedback;
import hr.taltalix.post.androidclient.util.events.SyncErrorHandler;
import hr.taltalix.post.androidclient.util.events.SyncTaskException;
import hr.taltalix.post.androidclient.util.print.Printer;

import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import roboguice.RoboGuice;
import roboguice.activity.RoboActivity;

import rx.Scheduler;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class RoboCustomActivity extends RoboActivity implements SyncErrorHandler {
    /**
     * Read in getCalligraphyContextWrapper when the base context is attached; when true the
     * context is left unwrapped. Because the field is static, changing it affects every activity
     * attached afterwards.
     */
    public static Boolean testing = Boolean.FALSE;
    /**
     * Named from getClass(), so each subclass logs under its own runtime class, which includes the
     * "class " prefix that Class.toString adds.
     */
    protected final Logger logger = LoggerFactory.getLogger(getClass().toString());

    protected EventBus eventBus;
    protected IntentFactory intentFactory;
    protected UserFeedback userFeedback;
    protected PosPreferences posPreferences;
    protected LocaleStringFactory localeStringFactory;
    protected Printer printer;
    protected Scheduler ioScheduler;
    protected Scheduler mainThreadScheduler;
    /**
     * Held as a Provider, so the service is looked up through the injector on each get() instead
     * of being fixed when the activity is injected.
     */
    protected Provider<PostService> postService;

    static {
        // Runs once when the class loads, before any instance is injected, so RoboGuice finds
        // injection points by reflection instead of from generated annotation databases.
        RoboGuice.setUseAnnotationDatabases(false);
    }

    /**
     * These setters are called by RoboGuice when the activity is injected, and the protected
     * fields they fill are null until then; subclasses read them in their lifecycle methods.
     */
    @Inject
    public void setEventBus(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    @Inject
    public void setIntentFactory(IntentFactory intentFactory) {
        this.intentFactory = intentFactory;
    }

    @Inject
    public void setUserFeedback(UserFeedback userFeedback) {
        this.userFeedback = userFeedback;
    }

    @Inject
    public void setPosPreferences(PosPreferences posPreferences) {
        this.posPreferences = posPreferences;
    }

    @Inject
    public void setLocaleStringFactory(LocaleStringFactory localeStringFactory) {
        this.localeStringFactory = localeStringFactory;
    }

    @Inject
    public void setPrinter(Printer printer) {
        this.printer = printer;
    }

    @Inject
    public void setIoScheduler(@AppModule.IoScheduler Scheduler ioScheduler) {
        this.ioScheduler = ioScheduler;
    }

    @Inject
    public void setMainThreadScheduler(@AppModule.MainThreadScheduler Scheduler mainThreadScheduler) {
        this.mainThreadScheduler = mainThreadScheduler;
    }

    @Inject
    public void setPostService(Provider<PostService> postService) {
        this.postService = postService;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Done after super.onCreate, once per created screen, so logging is set up before the
        // subclass's own onCreate work continues.
        ConfigureLog4J.configure();
        // Every subclass is forced to portrait unless it requests another orientation later.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate has finished, so the injected preferences are available; a stored
        // identifier "7" gives the title "POS 7", and with no identifier the default title stays.
        if (posPreferences.getPosIdentifier().isPresent()) {
            setTitle("POS " + posPreferences.getPosIdentifier().get());
        }
    }

    /**
     * Every screen registers itself on the shared event bus in onCreate; a destroyed screen leaves
     * it, so it is neither kept nor sent events.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every activity's base context is replaced by the Calligraphy wrapper here, before
        // onCreate, so inflated views get its font handling.
        super.attachBaseContext(getCalligraphyContextWrapper(newBase));
    }

    /**
     * Sets the configuration locale from getCurrentLocale and pushes it back into the given
     * context's resources with their current display metrics.
     */
    private void changeLanguage(Context newBase) {
        final Resources resources = newBase.getResources();
        final DisplayMetrics dm = resources.getDisplayMetrics();
        final Configuration conf = resources.getConfiguration();
        conf.locale = getCurrentLocale();
        resources.updateConfiguration(conf, dm);
    }

    /**
     * A stored language "EN" becomes Locale("en"); with no stored language it falls back to the HR
     * constant's name, giving Locale("hr").
     */
    private Locale getCurrentLocale() {
        Locale locale;
        if (posPreferences.getLanguage().isPresent()) {
            String languageCode = posPreferences.getLanguage().get().toLowerCase();
            logger.info("LANG -->  " + languageCode);
            locale = new Locale(languageCode);
        } else {
            String languageCode = Language.HR.name().toLowerCase();
            logger.info("LANG -->  " + languageCode);
            locale = new Locale(languageCode);

        }
        return locale;
    }

    private Context getCalligraphyContextWrapper(Context newBase) {
        // Returns the context unchanged while the static testing flag is true, so no Calligraphy
        // wrapper is involved.
        return !testing ? new CalligraphyContextWrapper(newBase) : newBase;
    }



    @Override
    @Subscribe
    public void onSyncErrorHandler(SyncTaskException syncTaskException) {
        String reason = syncTaskException.getReason();
        userFeedback.error(reason);
    }

    /**
     * Looks up the string resource for errorNumber and appends the throwable's message after a
     * space when it is non-empty. For example, a resource "Ping failed" and the message "timeout"
     * give "Ping failed timeout". A null or empty message yields the resource text alone.
     */
    public String getThrowableMessage(Throwable throwable, Integer errorNumber) {
        String errorMessage = localeStringFactory.fetchResource(errorNumber);
        StringBuilder stringBuilder = new StringBuilder(errorMessage);
        if (!Strings.isNullOrEmpty(throwable.getMessage())) {
            stringBuilder.append(" ").append(throwable.getMessage());
        }
        return stringBuilder.toString();
    }



}
