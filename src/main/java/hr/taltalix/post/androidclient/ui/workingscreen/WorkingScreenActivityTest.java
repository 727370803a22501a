package hr.taltalix.post.androidclient.ui.workingscreen;

import android.widget.Button;

import com.google.common.base.Optional;
import com.google.inject.AbstractModule;
import com.google.inject.Injector;

import hr.taltalix.post.androidclient.GuiceTestDepsOvveride;
import hr.taltalix.post.androidclient.ui.order.OrderTabsActivity;
import hr.taltalix.post.androidclient.ui.orderslist.OrderListActivity;
import hr.taltalix.post.androidclient.ui.receiptlist.ReceiptListActivity;
import hr.taltalix.post.androidclient.util.DynamicServiceFactory;
import hr.taltalix.post.androidclient.util.IntentFactory;
import hr.taltalix.post.androidclient.util.PosPreferences;
import hr.taltalix.post.androidclient.util.SyncRetrofitDynamicServiceFactory;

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
import org.robolectric.annotation.Config;

/**
 * Each test builds its own activity after stubbing, because the stubs have to be in place before
 * create() and start() run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(emulateSdk = 18)
public class WorkingScreenActivityTest {

    private WorkingScreenActivity workingScreenActivity;

    @Mock
    private IntentFactory intentFactory;
    @Mock
    private PosPreferences posPreferences;


    @Before
    public void setUp() throws Exception {

        // The mocks are created before the injector so that MockTestModule binds real mock
        // instances rather than null fields.
        MockitoAnnotations.initMocks(this);
        Injector injector = GuiceTestDepsOvveride.create().setUp(new MockTestModule());
        injector.injectMembers(this);
    }

    @Test
    public void shouldGoToNewOrderScreen() throws Exception {

        // Every test stubs the POS address. Left unstubbed, the mock would return Mockito's
        // default value instead of an Optional holding an address.
        Mockito.when(posPreferences.getPosAndroidIpAddress()).thenReturn(Optional.fromNullable("http://pos-mock.example"));
        workingScreenActivity = Robolectric.buildActivity(WorkingScreenActivity.class).create().start().get();
        Button newOrderButton = workingScreenActivity.getNewOrderButton();
        newOrderButton.performClick();

        // Only the requested target class is checked. How IntentFactory starts the screen is not
        // covered here.
        Mockito.verify(intentFactory).goToActivity(OrderTabsActivity.class);
    }

    @Test
    public void shouldGoToOrderListScreen() throws Exception {

        Mockito.when(posPreferences.getPosAndroidIpAddress()).thenReturn(Optional.fromNullable("http://pos-mock.example"));
        workingScreenActivity = Robolectric.buildActivity(WorkingScreenActivity.class).create().start().get();
        Button orderListButton = workingScreenActivity.getOrderListButton();
        orderListButton.performClick();

        Mockito.verify(intentFactory).goToActivity(OrderListActivity.class);
    }

    @Test
    public void shouldGoToReceiptListScreen() throws Exception {

        Mockito.when(posPreferences.getPosAndroidIpAddress()).thenReturn(Optional.fromNullable("http://pos-mock.example"));
        workingScreenActivity = Robolectric.buildActivity(WorkingScreenActivity.class).create().start().get();
        Button receiptListButton = workingScreenActivity.getReceiptListButton();
        receiptListButton.performClick();

        Mockito.verify(intentFactory).goToActivity(ReceiptListActivity.class);
    }

    @Test
    public void shouldLogout() throws Exception {

        Mockito.when(posPreferences.getPosAndroidIpAddress()).thenReturn(Optional.fromNullable("http://pos-mock.example"));
        // Logout is the only test here that also needs the auth header stubbed.
        Mockito.when(posPreferences.getUserAuthHeader()).thenReturn(Optional.fromNullable("dXNlcjpwYXNzd29yZA=="));
        workingScreenActivity = Robolectric.buildActivity(WorkingScreenActivity.class).create().start().get();
        Button logoutButton = workingScreenActivity.getLogoutButton();
        logoutButton.performClick();

        // A successful logout leaves the activity finishing.
        Assert.assertThat(true, CoreMatchers.equalTo(workingScreenActivity.isFinishing()));
    }


    class MockTestModule extends AbstractModule {

        @Override
        protected void configure() {

            bind(PosPreferences.class).toInstance(posPreferences);
            bind(IntentFactory.class).toInstance(intentFactory);
            // The test uses this DynamicServiceFactory implementation in place of the app's
            // default binding.
            bind(DynamicServiceFactory.class).to(SyncRetrofitDynamicServiceFactory.class);
        }
    }
}
