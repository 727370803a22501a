/*
 * Tests the working screen's new order, order list, receipt list and logout buttons under
 * Robolectric. setUp wires mocked IntentFactory and PosPreferences through Guice, together with
 * SyncRetrofitDynamicServiceFactory. It also starts a PosServer, logs in, and stubs the
 * preferences with the server address and auth header. Each test builds the activity itself after
 * setUp. The new order and logout buttons talk to the server, so those tests poll with
 * ServerTestBase.await before asserting. The two list buttons are verified right after the click.
 */
package hr.taltalix.post.androidclient.ui.workingscreen;

import android.widget.Button;

import com.google.common.base.Optional;
import com.google.common.base.Supplier;
import com.google.inject.AbstractModule;
import com.google.inject.Injector;

import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.UserLogin;
import hr.taltalix.post.androidclient.GuiceTestDepsOverride;
import hr.taltalix.post.androidclient.PostService;
import hr.taltalix.post.androidclient.ServerTestBase;
import hr.taltalix.post.androidclient.ui.order.OrderTabsActivity;
import hr.taltalix.post.androidclient.ui.orderslist.OrderListActivity;
import hr.taltalix.post.androidclient.ui.receiptlist.ReceiptListActivity;
import hr.taltalix.post.androidclient.util.DynamicServiceFactory;
import hr.taltalix.post.androidclient.util.IntentFactory;
import hr.taltalix.post.androidclient.util.PosPreferences;
import hr.taltalix.post.androidclient.util.SyncRetrofitDynamicServiceFactory;
import hr.taltalix.post.androidclient.util.UserContext;

import org.hamcrest.CoreMatchers;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.MockitoAnnotations;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import posserver.PosServer;

@RunWith(RobolectricTestRunner.class)
public class WorkingScreenActivityTest {

    private WorkingScreenActivity workingScreenActivity;

    @Mock
    private IntentFactory intentFactory;
    @Mock
    private PosPreferences posPreferences;
    /**
     * Kept as a field because shouldLogout takes a UserContext from it before building the
     * activity.
     */
    private Injector injector;
    private PosServer server;


    @Before
    public void setUp() throws Exception {

        // Comes before building the injector, since MockTestModule binds the intentFactory and
        // posPreferences fields, which initMocks fills.
        MockitoAnnotations.initMocks(this);
        injector = GuiceTestDepsOverride.create().setUp(new MockTestModule());
        injector.injectMembers(this);
        // Every test talks to the POS server stand-in as a logged-in cashier. Left unstubbed, the
        // mock would return Mockito's default value instead of an Optional.
        server = PosServer.start(0);
        // Logs in again on every setUp, so each test runs against a fresh server with a fresh
        // authorization header.
        PostService service = ServerTestBase.postService(server.address());
        Mockito.when(posPreferences.getPosAndroidIpAddress()).thenReturn(Optional.fromNullable(server.address()));
        Mockito.when(posPreferences.getUserAuthHeader()).thenReturn(Optional.fromNullable(ServerTestBase.authorization(service)));
    }

    @After
    public void tearDown() {
        // Stops the server started in setUp, once per test.
        server.stop();
    }

    @Test
    public void shouldGoToNewOrderScreen() throws Exception {

        // Built here rather than in setUp, so a test such as shouldLogout can prepare state before
        // onCreate runs.
        workingScreenActivity = Robolectric.buildActivity(WorkingScreenActivity.class).create().start().get();
        Button newOrderButton = workingScreenActivity.getNewOrderButton();
        newOrderButton.performClick();

        // The server creates the order, which is handed to the order screen. Only the requested
        // target class is checked. How IntentFactory starts the screen is not covered here.
        ServerTestBase.await(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                // Ends the wait as soon as any call is recorded on the IntentFactory mock; the
                // verify below then checks that it was the expected call.
                return !Mockito.mockingDetails(intentFactory).getInvocations().isEmpty();
            }
        });
        // Class and key are matched exactly, while the order only has to be an Orders instance,
        // since its contents come from the server. Once one argument uses a matcher, Mockito needs
        // matchers for every argument, hence eq.
        Mockito.verify(intentFactory).createIntentParametrized(Mockito.eq(OrderTabsActivity.class), Mockito.eq("ORDER"), Mockito.any(Orders.class));
    }

    @Test
    public void shouldGoToOrderListScreen() throws Exception {

        workingScreenActivity = Robolectric.buildActivity(WorkingScreenActivity.class).create().start().get();
        Button orderListButton = workingScreenActivity.getOrderListButton();
        orderListButton.performClick();

        // Checked right after the click, without waiting.
        Mockito.verify(intentFactory).goToActivity(OrderListActivity.class);
    }

    @Test
    public void shouldGoToReceiptListScreen() throws Exception {

        workingScreenActivity = Robolectric.buildActivity(WorkingScreenActivity.class).create().start().get();
        Button receiptListButton = workingScreenActivity.getReceiptListButton();
        receiptListButton.performClick();

        Mockito.verify(intentFactory).goToActivity(ReceiptListActivity.class);
    }

    @Test
    public void shouldLogout() throws Exception {

        // The cashier who logs out is the one who logged in.
        injector.getInstance(UserContext.class).setCurrentUserLogin(new UserLogin("1005", "111", "1.0b", "0.0", "Android API"));
        workingScreenActivity = Robolectric.buildActivity(WorkingScreenActivity.class).create().start().get();
        Button logoutButton = workingScreenActivity.getLogoutButton();
        logoutButton.performClick();
        ServerTestBase.await(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                // Polls until the logout flow has called finish() on the activity.
                return workingScreenActivity.isFinishing();
            }
        });

        Assert.assertThat(true, CoreMatchers.equalTo(workingScreenActivity.isFinishing()));
    }


    /**
     * Inner class, so configure can bind the outer test's mock fields as instances.
     */
    class MockTestModule extends AbstractModule {

        @Override
        protected void configure() {

            bind(PosPreferences.class).toInstance(posPreferences);
            bind(IntentFactory.class).toInstance(intentFactory);
            bind(DynamicServiceFactory.class).to(SyncRetrofitDynamicServiceFactory.class);
        }
    }
}
