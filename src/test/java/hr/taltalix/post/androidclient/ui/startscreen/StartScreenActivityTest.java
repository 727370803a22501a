/*
 * Clicks each of the start screen's three buttons under Robolectric and checks the outcome. setUp
 * injects a mocked IntentFactory through Guice before building the activity. The configuration and
 * login buttons are then checked as goToActivity calls recorded on that mock. The exit button is
 * checked through isFinishing.
 */
package hr.taltalix.post.androidclient.ui.startscreen;

import android.content.Context;
import android.widget.Button;

import com.google.inject.AbstractModule;
import com.google.inject.Injector;

import hr.taltalix.post.androidclient.GuiceTestDepsOverride;
import hr.taltalix.post.androidclient.ui.configuration.ConfigurationActivity;
import hr.taltalix.post.androidclient.ui.login.LoginActivity;
import hr.taltalix.post.androidclient.util.AndroidPosPreferences;
import hr.taltalix.post.androidclient.util.IntentFactory;
import hr.taltalix.post.androidclient.util.PosPreferences;

import org.hamcrest.CoreMatchers;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.MockitoAnnotations;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartScreenActivityTest {

    private StartScreenActivity startScreenActivity;

    @Mock
    private IntentFactory intentFactory;


    @Before
    public void setUp() throws Exception {

        // Runs before the injector is built, because MockTestModule binds the intentFactory field,
        // which is null until initMocks fills it.
        MockitoAnnotations.initMocks(this);
        Injector injector = GuiceTestDepsOverride.create().setUp(new MockTestModule());
        injector.injectMembers(this);
        // @Before runs once per test, so each test clicks a freshly created and started activity.
        startScreenActivity = Robolectric.buildActivity(StartScreenActivity.class).create().start().get();
    }

    @Test
    public void shouldGoToConfigurationScreen() throws Exception {

        Button configurationButton = startScreenActivity.getConfigurationButton();
        // performClick runs the button's listener at once on the calling thread, so the verify
        // below needs no waiting.
        configurationButton.performClick();

        Mockito.verify(intentFactory).goToActivity(ConfigurationActivity.class);
    }

    /**
     * Writes the address and POS id straight into the app's SharedPreferences file named
     * PosPreferences.PREFERENCES, under the key constants from AndroidPosPreferences. commit()
     * writes synchronously, so both values are stored before the click.
     */
    @Test
    public void shouldGoToLoginScreen() throws Exception {

        // Login opens only once the server address and the POS id are saved.
        RuntimeEnvironment.getApplication().getSharedPreferences(PosPreferences.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(AndroidPosPreferences.POS_ANDROID_IP_ADDRESS, "http://pos-mock.example")
                .putString(AndroidPosPreferences.POS_IDENTIFIER, "1005").commit();
        Button loginButton = startScreenActivity.getLoginButton();
        loginButton.performClick();

        Mockito.verify(intentFactory).goToActivity(LoginActivity.class);
    }

    @Test
    public void shouldExitApplication() throws Exception {

        Button exitButton = startScreenActivity.getExitButton();
        exitButton.performClick();

        // isFinishing is true only after finish() has been called on the activity.
        Assert.assertThat(true, CoreMatchers.equalTo(startScreenActivity.isFinishing()));
    }

    /**
     * Binds only IntentFactory, so these tests control navigation and nothing else.
     */
    class MockTestModule extends AbstractModule {

        @Override
        protected void configure() {

            bind(IntentFactory.class).toInstance(intentFactory);
        }
    }
}
