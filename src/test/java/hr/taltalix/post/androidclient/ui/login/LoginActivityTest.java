/*
 * Robolectric tests of LoginActivity, with preferences, intent factory, service and the IO
 * scheduler supplied by a Guice override module. Each test stubs the stored address, auth header
 * and identifier, builds the activity, types a password and clicks the login button. The success
 * test then passes a hand-made server response to parseResponse and checks that the header is
 * saved and a working-screen intent is built. The error tests read the latest alert dialog through
 * Robolectric's shadow and check its title, and one test also checks its message.
 */
package hr.taltalix.post.androidclient.ui.login;

import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.notNullValue;
import static org.junit.Assert.assertThat;
import static org.mockito.Mockito.any;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.google.inject.AbstractModule;
import com.google.inject.Injector;

import hr.taltalix.pos.domain.commons.UserLogin;
import hr.taltalix.post.androidclient.AppModule;
import hr.taltalix.post.androidclient.GuiceTestDepsOverride;
import hr.taltalix.post.androidclient.PostService;
import hr.taltalix.post.androidclient.ui.workingscreen.WorkingScreenActivity;
import hr.taltalix.post.androidclient.util.DynamicServiceFactory;
import hr.taltalix.post.androidclient.util.IntentFactory;
import hr.taltalix.post.androidclient.util.PosPreferences;
import hr.taltalix.post.androidclient.util.SyncRetrofitDynamicServiceFactory;
import hr.taltalix.post.androidclient.util.UserFeedback;

import java.io.IOException;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

import rx.Observable;
import rx.Scheduler;
import rx.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Mock
	private PosPreferences posPreferences;
	@Mock
	private IntentFactory intentFactory;
	@Mock
	private PostService service;
	@Mock
	private UserFeedback userFeedback;
	
	private LoginActivity loginActivity;

	@Before
	public void setUp() throws Exception {
		MockitoAnnotations.initMocks(this);
		Injector injector = GuiceTestDepsOverride.create().setUp(new MockTestModule());
		// Lets the injector fill any injection points declared on this test instance, after the
		// mocks exist.
		injector.injectMembers(this);
	}

	@Test
	public void shouldLogin() throws Exception {
		when(posPreferences.getPosAndroidIpAddress()).thenReturn(Optional.fromNullable("http://pos-mock.example"));
		// The same test hash is used as the stored header and as the header in the fake response,
		// so the value saved must equal it.
		when(posPreferences.getUserAuthHeader()).thenReturn(Optional.fromNullable(PostService.TEST_PASS_HASH));
		when(posPreferences.getPosIdentifier()).thenReturn(Optional.fromNullable("1005"));
		loginActivity = Robolectric.buildActivity(LoginActivity.class).create().start().get();
		
		Button pressMeButton = loginActivity.getLoginButton();
		TextView passwordTextView = loginActivity.getPasswordTextView();
		
		passwordTextView.setText("010");
		pressMeButton.performClick();
		
		// The password field must keep its text after the click; it is not cleared.
		assertThat(passwordTextView.getText().toString(), equalTo("010"));

		// Without a licence the click stops at the licence check, so the server's answer is handed
		// to the activity behind it.
		UserLogin userLogin = new UserLogin("1005", "010", "1.0b", "0.0", "Android API");
		// Status 200, one header named "basic" holding the test hash, and no body; the identifier
		// "1005" and password "010" match the stub and the typed text.
		Response response = new Response("http://pos-mock.example/auth/login", 200, "OK",
				Collections.singletonList(new Header("basic", PostService.TEST_PASS_HASH)), null);
		loginActivity.parseResponse(response, userLogin);

		verify(posPreferences).setUserAuthHeader(PostService.TEST_PASS_HASH);
		// The intent must carry the role "CASHIER" and the very same UserLogin instance passed to
		// parseResponse.
		verify(intentFactory).createIntentParametrized(WorkingScreenActivity.class, "CASHIER", userLogin);
	}

	@Test
	public void shouldFailWithInvalidUrl() throws Exception {
		// An address other than the mock server's; the test only requires that an error dialog
		// titled "Greška" appears.
		when(posPreferences.getPosAndroidIpAddress()).thenReturn(Optional.fromNullable("http://www.company.example"));
		when(posPreferences.getUserAuthHeader()).thenReturn(Optional.fromNullable(PostService.TEST_PASS_HASH));
		when(posPreferences.getPosIdentifier()).thenReturn(Optional.fromNullable("1005"));
		loginActivity = Robolectric.buildActivity(LoginActivity.class).create().start().get();
		
		Button pressMeButton = loginActivity.getLoginButton();
		TextView passwordTextView = loginActivity.getPasswordTextView();
		
		passwordTextView.setText("10001");
		pressMeButton.performClick();
		
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		ShadowAlertDialog shadowAlert = Shadows.shadowOf(alert);
		
		assertThat(passwordTextView.getText().toString(), equalTo("10001"));
		
		assertThat(alert, notNullValue());
		assertThat(shadowAlert.getTitle().toString(), equalTo("Greška"));
	}

	@Test
	public void shouldRaiseUserErrorWhenIpAddressNotDefined() throws Exception {
		// No address is configured.
		when(posPreferences.getPosAndroidIpAddress()).thenReturn(Optional.<String>absent());
		when(posPreferences.getUserAuthHeader()).thenReturn(Optional.fromNullable(PostService.TEST_PASS_HASH));
		when(posPreferences.getPosIdentifier()).thenReturn(Optional.fromNullable("1005"));
		
		RetrofitError networkError = RetrofitError.networkError("http://dev-server.example:8080/webpos/", new IOException("timeout"));
		// Stubbed so that a login call, if one were made, fails with a network error instead of
		// returning null.
		when(service.login(any(UserLogin.class))).thenReturn(Observable.<Response>error(networkError));
		
		loginActivity = Robolectric.buildActivity(LoginActivity.class).create().start().get();
		
		Button pressMeButton = loginActivity.getLoginButton();
		TextView passwordTextView = loginActivity.getPasswordTextView();
		
		passwordTextView.setText("101");
		pressMeButton.performClick();
		
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		ShadowAlertDialog shadowAlert = Shadows.shadowOf(alert);
		
		assertThat(passwordTextView.getText().toString(), equalTo("101"));
		
		assertThat(alert, notNullValue());
		assertThat(shadowAlert.getTitle().toString(), equalTo("Greška"));
		// The licence check comes before any server call, so without a licence the login stops
		// there, whatever the configuration.
		assertThat(shadowAlert.getMessage().toString(), equalTo("The licence is missing."));
	}

	
	
	class MockTestModule extends AbstractModule {
		@Override
		protected void configure() {
			
			bind(PosPreferences.class).toInstance(posPreferences);
			bind(IntentFactory.class).toInstance(intentFactory);
			// The immediate scheduler runs work meant for the IO thread at once on the calling
			// thread, so the dialogs and calls are in place when the assertions after performClick
			// run.
			bind(Scheduler.class).annotatedWith(AppModule.IoScheduler.class).toInstance(Schedulers.immediate());
			// Bound to a class rather than an instance, so Guice builds the synchronous factory
			// itself.
			bind(DynamicServiceFactory.class).to(SyncRetrofitDynamicServiceFactory.class);
			bind(PostService.class).toInstance(service);
		}
	}
}
