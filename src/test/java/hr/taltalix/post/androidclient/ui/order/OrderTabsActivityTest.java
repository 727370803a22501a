/*
 * Sets up a Robolectric test of OrderTabsActivity with PosPreferences and UserFeedback mocked and
 * bound through a Guice override module. setUp creates the mocks first, because the module binds
 * those fields, and then lets the injector fill this test instance.
 */
package hr.taltalix.post.androidclient.ui.order;

import com.google.inject.AbstractModule;
import com.google.inject.Injector;

import hr.taltalix.post.androidclient.GuiceTestDepsOverride;
import hr.taltalix.post.androidclient.util.PosPreferences;
import hr.taltalix.post.androidclient.util.UserFeedback;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Ignore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderTabsActivityTest {

	@Mock
	private PosPreferences posPreferences;
	@Mock
	private UserFeedback userFeedback;
	
	private OrderTabsActivity orderTabsActivity;

	@Before
	public void setUp() throws Exception {
		MockitoAnnotations.initMocks(this);
		Injector injector = GuiceTestDepsOverride.create().setUp(new MockTestModule());
		injector.injectMembers(this);
	}

	@Ignore
	@Test
	public void shouldContainsActivities() throws Exception {
		orderTabsActivity = Robolectric.buildActivity(OrderTabsActivity.class).create().get();
		
		Assert.fail("Implement");
	}

	/**
	 * toInstance binds the exact mock objects, so anything stubbed on the fields reaches what the
	 * injector supplies.
	 */
	class MockTestModule extends AbstractModule {
		@Override
		protected void configure() {
			bind(UserFeedback.class).toInstance(userFeedback);
			bind(PosPreferences.class).toInstance(posPreferences);
		}
	}
}
