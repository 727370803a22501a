/*
 * Robolectric tests of ConfigurationActivity with PosPreferences replaced by a Mockito mock bound
 * through a Guice override module. Each test stubs the preference getters, builds the activity
 * with createActivity and then works on the widgets that method stores in fields. The tests check
 * that the address text view shows the stored address, that a click on the address button writes
 * the typed text back through setPosAndroidIpAddress, and that a ping click leaves the shown
 * address as it was.
 */
package hr.taltalix.post.androidclient.ui.configuration;

import static org.hamcrest.Matchers.equalTo;
import static org.junit.Assert.assertThat;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import android.widget.Button;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.google.inject.AbstractModule;

import hr.taltalix.post.androidclient.GuiceTestDepsOverride;
import hr.taltalix.post.androidclient.PostService;
import hr.taltalix.post.androidclient.util.PosPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationActivityTest {

	@Mock
	private PosPreferences posPreferences;
	private ConfigurationActivity configurationActivity;
	private Button pingButton;
	private Button upisiIpAdresuButton;
	private TextView ipAdresaTextView;
	@Mock
	private PostService serviceMock;

	@Before
	public void setUp() {
		// MockTestModule binds the posPreferences field itself, so the mocks must exist before the
		// module is handed to the override.
		MockitoAnnotations.initMocks(this);
		GuiceTestDepsOverride.create().setUp(new MockTestModule());
	}

	@Test
	public void shouldFillIpAddressFromPreferences() throws Exception {
		// Stubs are set before createActivity so they are already in place while the activity is
		// being built.
		when(posPreferences.getPosAndroidIpAddress()).thenReturn(Optional.of("http://api.post.test"));
		when(posPreferences.getPosIdentifier()).thenReturn(Optional.fromNullable("1005"));
		createActivity();
		String resultsText = ipAdresaTextView.getText().toString();
		assertThat(resultsText, equalTo("http://api.post.test"));
	}
	
	@Test
	public void shouldWriteChangedIpAddressIntoPreferences() throws Exception {
		// The address is absent, so the typed text is the only address that could reach
		// setPosAndroidIpAddress.
		when(posPreferences.getPosAndroidIpAddress()).thenReturn(Optional.<String>fromNullable(null));
		when(posPreferences.getPosIdentifier()).thenReturn(Optional.fromNullable("1005"));
		createActivity();
		ipAdresaTextView.setText("http://api.post.test");
		upisiIpAdresuButton.performClick();
		verify(posPreferences).setPosAndroidIpAddress("http://api.post.test");
	}

	@Test
	public void shouldReturnSuccess() throws Exception {
		when(posPreferences.getPosAndroidIpAddress()).thenReturn(Optional.fromNullable("http://pos-mock.example"));
		when(posPreferences.getPosIdentifier()).thenReturn(Optional.fromNullable("1005"));
		createActivity();
		// Only the address view is checked after the ping, so the test asserts that the stored
		// address is still shown.
		pingButton.performClick();
		String resultsText = ipAdresaTextView.getText().toString();
		assertThat(resultsText, equalTo("http://pos-mock.example"));
	}

	/**
	 * Runs create and start only; the widget fields stay null until this is called, so each test
	 * calls it after its stubs.
	 */
	private void createActivity() {
		configurationActivity = Robolectric.buildActivity(ConfigurationActivity.class).create().start().get();
		pingButton = configurationActivity.getPingPosButton();
		upisiIpAdresuButton = configurationActivity.getIpAddressButton();
		ipAdresaTextView = configurationActivity.getIpAddressView();		
	}

	/**
	 * toInstance binds the same mock the tests stub, so the activity gets the stubbed values.
	 */
	class MockTestModule extends AbstractModule {
		@Override
		protected void configure() {

			bind(PosPreferences.class).toInstance(posPreferences);
		}
	}
}
