/*
 * Drives the start, configuration and login screens against the in-process server, with
 * preferences, printer output and Bluetooth prepared by the base class. Each test starts a screen,
 * acts on its widgets, and then reads the result from a dialog, a toast, the printed file, the
 * saved preferences or the next started intent. Work that runs in the background is awaited
 * through the base class's polling helpers. The rest is checked right away.
 */
package hr.taltalix.post.androidclient.ui;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.common.collect.ImmutableSet;
import com.google.common.eventbus.EventBus;
import com.zebra.printer.MobilePrinter;

import hr.taltalix.pos.domain.commons.UserLogin;
import hr.taltalix.post.androidclient.PostService;
import hr.taltalix.post.androidclient.R;
import hr.taltalix.post.androidclient.ServerTestBase;
import hr.taltalix.post.androidclient.ui.configuration.ConfigurationActivity;
import hr.taltalix.post.androidclient.ui.login.LoginActivity;
import hr.taltalix.post.androidclient.ui.startscreen.StartScreenActivity;
import hr.taltalix.post.androidclient.ui.workingscreen.WorkingScreenActivity;
import hr.taltalix.post.androidclient.util.AndroidPosPreferences;
import hr.taltalix.post.androidclient.util.ValidUrlTextWatcher;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import retrofit.client.Header;
import retrofit.client.Response;
import roboguice.RoboGuice;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.is;

/**
 * Jobs 1 to 3: the start screen, the configuration screen and the login, as the app joins them.
 */
public class SetupJobsTest extends ServerTestBase {

    /**
     * No configure() call precedes this test, so no address or POS id is saved and the login must
     * be refused.
     */
    @Test
    public void startScreenIsTheLauncherAndRefusesLoginUntilConfigured() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertThat(RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name,
                equalTo(StartScreenActivity.class.getName()));
        StartScreenActivity start = Robolectric.buildActivity(StartScreenActivity.class).setup().get();
        start.getLoginButton().performClick();
        assertThat(message(ShadowAlertDialog.getLatestAlertDialog()), equalTo(string(R.string.error_missing_url_pos_id)));
        // A null next intent shows that the refused login opened no screen.
        assertThat(nextStartedActivity(start) == null, is(true));

        start.getExitButton().performClick();
        assertThat(start.isFinishing(), is(true));
    }

    @Test
    public void serverAddressIsSavedOnlyWhenValid() {
        ConfigurationActivity configuration = start(ConfigurationActivity.class, new Intent());
        configuration.getIpAddressView().setText("not a url");
        // Both buttons must be disabled, so the OR of the two states has to be false.
        assertThat(configuration.getIpAddressButton().isEnabled() || configuration.getPingPosButton().isEnabled(), is(false));

        configuration.getIpAddressView().setText(server.address());
        assertThat(configuration.getPingPosButton().isEnabled(), is(true));
        configuration.getIpAddressButton().performClick();
        // The address counts as saved only once the save button is clicked, not when the field is
        // typed into.
        assertThat(preferences().getString(AndroidPosPreferences.POS_ANDROID_IP_ADDRESS, null), equalTo(server.address()));
        assertThat(message(ShadowAlertDialog.getLatestAlertDialog()), equalTo(string(R.string.success_ip_address_save)));
    }

    @Test
    public void posIdIsSavedAndShownInTheTitle() {
        ConfigurationActivity configuration = start(ConfigurationActivity.class, new Intent());
        ((TextView) configuration.findViewById(R.id.pos_id_view)).setText("2001");
        configuration.findViewById(R.id.pos_id_button).performClick();
        assertThat(message(ShadowAlertDialog.getLatestAlertDialog()), equalTo(string(R.string.success_pos_id_save)));
        // A second, fresh screen shows the new title, so the id was read back from storage rather
        // than kept in the first screen.
        assertThat(start(ConfigurationActivity.class, new Intent()).getTitle().toString(), equalTo("POS 2001"));
    }

    @Test
    public void pingShowsSuccessOrTheFailure() {
        ConfigurationActivity configuration = start(ConfigurationActivity.class, new Intent());
        configuration.getIpAddressView().setText(server.address());
        configuration.getPingPosButton().performClick();
        // The ping answer arrives from a background call, so the test waits for the dialog instead
        // of reading it at once.
        assertThat(message(awaitDialog(null)), equalTo(string(R.string.success_server_ping)));

        // The success dialog is kept so that the next wait needs a newer dialog; otherwise the old
        // success dialog would satisfy it at once.
        AlertDialog success = ShadowAlertDialog.getLatestAlertDialog();
        server.stop();
        configuration.getPingPosButton().performClick();
        // containsString is used because the failure message carries detail after the error text.
        assertThat(message(awaitDialog(success)), containsString(string(R.string.error_server_ping)));
    }

    @Test
    public void testPrintSendsTheInfoToThePrinter() {
        ConfigurationActivity configuration = start(ConfigurationActivity.class, new Intent());
        configuration.getTestPrintButton().performClick();
        // Printer output goes to the temporary file that the base class named in BxlService's
        // output property. awaitPrinted polls until that file is non-empty.
        String text = awaitPrinted();
        assertThat(text, containsString("POSt test print info"));
        assertThat(text, containsString("ANDROID ID"));
    }

    @Test
    public void aDestroyedScreenLeavesTheEventBus() {
        ActivityController<ConfigurationActivity> screen = Robolectric.buildActivity(ConfigurationActivity.class).setup();
        // The bus is taken from the screen's injector before destruction, so the same instance is
        // posted to afterwards.
        EventBus eventBus = RoboGuice.getInjector(screen.get()).getInstance(EventBus.class);
        screen.pause().stop().destroy();
        // Dialogs from earlier are cleared, so a null latest dialog proves the destroyed screen no
        // longer reacted to the event.
        ShadowAlertDialog.reset();
        eventBus.post(ValidUrlTextWatcher.INVALID_URL);
        assertThat(ShadowAlertDialog.getLatestAlertDialog() == null, is(true));
    }

    @Test
    public void testCardShowsTheTracksTheReaderSends() {
        BluetoothDevice reader = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        // The reader is bonded before the screen starts, so it shows as the first entry in the
        // device list.
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(ImmutableSet.of(reader));
        ConfigurationActivity configuration = start(ConfigurationActivity.class, new Intent());
        configuration.findViewById(R.id.test_card_button).performClick();
        AlertDialog devices = awaitDialog(null);
        Shadows.shadowOf(devices).clickOnItem(0);
        assertThat(awaitToast(), equalTo("Connected."));

        MobilePrinter.swipeCard("B4000123412341234^HORVAT/MARKO".getBytes(), "4000123412341234=2812".getBytes(), null);
        // The third track was passed as null and shows in the message as the text 'null'.
        assertThat(message(awaitDialog(devices)), equalTo("TrackData{track1='B4000123412341234^HORVAT/MARKO', track2='4000123412341234=2812', track3='null'}"));
        configuration.finish();
    }

    @Test
    public void passthroughChoiceIsStored() {
        ConfigurationActivity configuration = start(ConfigurationActivity.class, new Intent());
        ((CheckBox) configuration.findViewById(R.id.passthrough_checkBox)).performClick();
        // The default false means that a true reading proves the click wrote the preference.
        assertThat(preferences().getBoolean(AndroidPosPreferences.MSR_IS_PASSTHROUGH, false), is(true));
    }

    @Test
    public void licenceRegistrationRefusesAWrongLicence() {
        ConfigurationActivity configuration = start(ConfigurationActivity.class, new Intent());
        assertThat(register(configuration, "0123456789abcdef"), equalTo(string(R.string.invalid_licence)));
    }

    /**
     * Types the licence, clicks register, answers yes to the confirmation, and returns the message
     * of the next dialog after it.
     */
    private static String register(ConfigurationActivity configuration, String licence) {
        ((TextView) configuration.findViewById(R.id.licence_id_view)).setText(licence);
        configuration.findViewById(R.id.register_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return message(awaitDialog(confirm));
    }

    @Test
    public void numberKeysTypeThePasswordAndClearEmptiesIt() {
        configure();
        LoginActivity login = start(LoginActivity.class, new Intent());
        login.findViewById(R.id.n1).performClick();
        login.findViewById(R.id.n0).performClick();
        login.findViewById(R.id.n9).performClick();
        // Number keys append digits in click order, so 1, 0 and 9 make "109".
        assertThat(login.getPassword(), equalTo("109"));
        login.findViewById(R.id.clear_button).performClick();
        assertThat(login.getPassword(), equalTo(""));
    }

    @Test
    public void loginIsRefusedWithoutAValidLicence() {
        configure();
        LoginActivity login = start(LoginActivity.class, new Intent());
        login.getLoginButton().performClick();
        // With no saved licence the login stops at the missing-licence dialog.
        assertThat(message(ShadowAlertDialog.getLatestAlertDialog()), equalTo(string(R.string.missing_licence)));

        preferences().edit().putString(AndroidPosPreferences.LICENCE_ID, "0123456789abcdef").commit();
        login.getLoginButton().performClick();
        assertThat(message(ShadowAlertDialog.getLatestAlertDialog()), equalTo(string(R.string.invalid_licence)));
        // Neither refused attempt started an activity; the check after the second attempt covers
        // both.
        assertThat(nextStartedActivity(login) == null, is(true));
    }

    @Test
    public void loginBehindTheLicenceStoresTheAuthHeaderAndOpensTheWorkingScreen() {
        Intent workingScreen = login();
        assertThat(workingScreen.getComponent().getClassName(), equalTo(WorkingScreenActivity.class.getName()));
        String authorization = preferences().getString(AndroidPosPreferences.USER_AUTH_HEADER, null);
        PostService service = postService(server.address());
        // The stored header alone authorises a separate client, and a freshly started server has
        // no orders.
        assertThat(service.listOrders(authorization).toBlocking().single().isEmpty(), is(true));
    }

    @Test
    public void loginAnswerWithoutTheAuthHeaderIsAnInvalidLogin() {
        configure();
        LoginActivity login = start(LoginActivity.class, new Intent());
        // A 200 answer with an empty header list carries no auth header.
        Response response = new Response(server.address(), 200, "OK", Collections.<Header>emptyList(), null);
        login.parseResponse(response, new UserLogin(POS_ID, "999", "1.0b", "0.0", "Android API"));
        assertThat(message(ShadowAlertDialog.getLatestAlertDialog()), equalTo(string(R.string.error_invalid_login)));
        // A rejected answer leaves no auth header in preferences.
        assertThat(preferences().contains(AndroidPosPreferences.USER_AUTH_HEADER), is(false));
    }

    @Test
    public void wrongPasswordFailsWithTheServersReason() {
        configure();
        LoginActivity login = start(LoginActivity.class, new Intent());
        PostService service = RoboGuice.getInjector(login).getInstance(PostService.class);
        try {
            service.login(new UserLogin(POS_ID, "999", "1.0b", "0.0", "Android API")).toBlocking().single();
            // An AssertionError is not a RuntimeException, so it escapes the catch and fails the
            // test.
            throw new AssertionError("a wrong password was accepted");
        } catch (RuntimeException e) {
            // The cause is unwrapped when present, so the message shows the server's reason
            // appended to the login error text.
            assertThat(login.getThrowableMessage(e.getCause() == null ? e : e.getCause(), R.string.error_logging_in),
                    equalTo(string(R.string.error_logging_in) + " Wrong password."));
        }
    }
}
