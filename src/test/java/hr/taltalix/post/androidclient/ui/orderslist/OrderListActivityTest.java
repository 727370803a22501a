/*
 * Checks that the order list activity fills its table with orders held by a PosServer running in
 * the same JVM. setUp builds a Guice injector whose test module supplies the mocked preferences
 * and SyncRetrofitDynamicServiceFactory, then starts the server, and tearDown stops it. The test
 * logs in and creates one order through the PostService client. It then stubs the preferences with
 * the server address and auth header before building the activity. Finally it polls until the
 * table has rows and counts them.
 */
package hr.taltalix.post.androidclient.ui.orderslist;

import android.widget.TableLayout;

import com.google.common.base.Optional;
import com.google.common.base.Supplier;
import com.google.inject.AbstractModule;
import com.google.inject.Injector;

import hr.taltalix.post.androidclient.GuiceTestDepsOverride;
import hr.taltalix.post.androidclient.PostService;
import hr.taltalix.post.androidclient.ServerTestBase;
import hr.taltalix.post.androidclient.util.DynamicServiceFactory;
import hr.taltalix.post.androidclient.util.PosPreferences;
import hr.taltalix.post.androidclient.util.SyncRetrofitDynamicServiceFactory;

import org.hamcrest.Matchers;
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
/**
 * Robolectric runs the activity lifecycle on the JVM; the orders come from the POS server
 * stand-in, started in-process.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderListActivityTest {

    private OrderListActivity orderListActivity;

    /**
     * Created by initMocks and handed to Guice as an instance, so the activity is given this very
     * mock and the stubs set in the test apply to it.
     */
    @Mock
    private PosPreferences posPreferences;
    private Injector injector;
    private PosServer server;


    @Before
    public void setUp() throws Exception {

        // Must run before the injector is built, because MockTestModule.configure reads the
        // posPreferences field, which is still null until initMocks fills it.
        MockitoAnnotations.initMocks(this);
        injector = GuiceTestDepsOverride.create().setUp(new MockTestModule());
        injector.injectMembers(this);
        // A new server per test, so orders created in one test never show up in another.
        server = PosServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void shouldFetchOrders() throws Exception {

        // A cashier logs in to the stand-in and opens one order.
        PostService service = ServerTestBase.postService(server.address());
        // The same header is used to create the order and to stub the preferences, so the activity
        // lists orders as the user who created them.
        String authorization = ServerTestBase.authorization(service);
        // Blocks until the create call emits its single response, so the order exists on the
        // server before the activity asks for orders.
        service.createNewOrder(authorization).toBlocking().single();
        // fromNullable turns a null address into Optional.absent() instead of throwing.
        Mockito.when(posPreferences.getPosAndroidIpAddress()).thenReturn(Optional.fromNullable(server.address()));
        Mockito.when(posPreferences.getUserAuthHeader()).thenReturn(Optional.fromNullable(authorization));
        orderListActivity = Robolectric.buildActivity(OrderListActivity.class).create().start().get();
        final TableLayout ordersTable = orderListActivity.getOrdersTableLayout();
        // The orders arrive from the server in the background; the table is built when they do.
        ServerTestBase.await(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                return ordersTable.getChildCount() > 0;
            }
        });
        // One header row plus one row for the single order created above gives 2.
        int childCount = ordersTable.getChildCount();

        // Header + ordersi
        Assert.assertThat(childCount, Matchers.equalTo(2));
    }

    /**
     * An inner, non-static class, so configure can read the outer test's posPreferences mock.
     */
    class MockTestModule extends AbstractModule {

        @Override
        protected void configure() {

            bind(PosPreferences.class).toInstance(posPreferences);
            bind(DynamicServiceFactory.class).to(SyncRetrofitDynamicServiceFactory.class);
        }
    }

}
