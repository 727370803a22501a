package hr.taltalix.post.androidclient;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bixolon.android.library.BxlService;
import com.google.common.base.Charsets;
import com.google.common.base.Supplier;
import com.google.common.collect.FluentIterable;
import com.google.common.io.Files;

import hr.taltalix.pos.domain.commons.UserLogin;
import hr.taltalix.post.androidclient.ui.login.LoginActivity;
import hr.taltalix.post.androidclient.util.AndroidPosPreferences;
import hr.taltalix.post.androidclient.util.PosPreferences;

import java.io.File;
import java.io.IOException;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import posserver.PosServer;
import retrofit.RestAdapter;
import retrofit.client.Response;
import roboguice.RoboGuice;

/**
 * Runs the app as the program joins it (AppModule from the manifest, the real PostService and
 * printer path) against the POS server stand-in, started in-process on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    protected static final String POS_ID = "1005";
    protected static final String PASSWORD = "111";
    protected static final UserLogin CASHIER_LOGIN = new UserLogin(POS_ID, PASSWORD, "1.0b", "0.0", "Android API");

    protected PosServer server;
    protected File printed;

    @Before
    public void startServer() throws IOException {
        // Tests that replace bindings set this; here the app runs as it does for a user.
        RoboCustomActivity.testing = false;
        server = PosServer.start(0);
        printed = File.createTempFile("printed", ".txt");
        System.setProperty(BxlService.OUTPUT_PROPERTY, printed.getPath());
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(BxlService.OUTPUT_PROPERTY);
        printed.delete();
    }

    protected SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(PosPreferences.PREFERENCES, Context.MODE_PRIVATE);
    }

    /** Saves the stand-in's address and the POS id, as the configuration screen does. */
    protected void configure() {
        preferences().edit()
                .putString(AndroidPosPreferences.POS_ANDROID_IP_ADDRESS, server.address())
                .putString(AndroidPosPreferences.POS_IDENTIFIER, POS_ID)
                .commit();
    }

    /**
     * Logs in behind the licence check: the stand-in's answer to /auth/login goes to
     * LoginActivity.parseResponse, which opens the working screen. Returns that screen's intent.
     */
    protected Intent login() {
        configure();
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Response response = RoboGuice.getInjector(loginActivity).getInstance(PostService.class)
                .login(CASHIER_LOGIN).toBlocking().single();
        loginActivity.parseResponse(response, CASHIER_LOGIN);
        return nextStartedActivity(loginActivity);
    }

    /** A plain Retrofit client of the stand-in, for tests whose app services are mocks. */
    public static PostService postService(String address) {
        return new RestAdapter.Builder().setEndpoint(address).build().create(PostService.class);
    }

    /** Logs the cashier in at the stand-in through the service; returns the auth header value. */
    public static String authorization(PostService service) {
        Response login = service.login(CASHIER_LOGIN).toBlocking().single();
        return FluentIterable.from(login.getHeaders()).filter(LoginActivity.HEADER_BASIC_AUTH_PREDICATE).first().get().getValue();
    }

    protected static <A extends Activity> A start(Class<A> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    protected static Intent nextStartedActivity(Activity activity) {
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    /** Waits for the next activity that the app starts, and returns its intent. */
    protected static Intent awaitStarted(final Activity activity) {
        final Intent[] started = new Intent[1];
        await(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                started[0] = nextStartedActivity(activity);
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** A finger drawn across the view, to the right or to the left. */
    protected static void swipe(View view, boolean right) {
        long time = SystemClock.uptimeMillis();
        float from = right ? 10 : 300;
        float to = right ? 300 : 10;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, from, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, (from + to) / 2, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, to, 10, 0));
    }

    /** Answers yes to the question asked last. */
    protected static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Lets the main looper run until the condition holds, as the app's background calls end. */
    public static void await(Supplier<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.get()) {
            Assert.assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a dialog shown after the given one (null: any). */
    protected static AlertDialog awaitDialog(final AlertDialog previous) {
        await(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
                return latest != null && latest != previous && latest.isShowing();
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String message(AlertDialog dialog) {
        return Shadows.shadowOf(dialog).getMessage().toString();
    }

    protected static String awaitToast() {
        await(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    protected String awaitPrinted() {
        await(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                return printed.length() > 0;
            }
        });
        try {
            return Files.asCharSource(printed, Charsets.UTF_8).read();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    protected static String text(TextView view) {
        return view.getText().toString();
    }
}
