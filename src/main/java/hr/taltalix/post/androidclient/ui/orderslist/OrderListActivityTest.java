package hr.taltalix.post.androidclient.ui.orderslist;

import android.widget.TableLayout;

import com.google.common.base.Optional;
import com.google.inject.AbstractModule;
import com.google.inject.Injector;

import hr.taltalix.post.androidclient.GuiceTestDepsOvveride;
import hr.taltalix.post.androidclient.util.DynamicServiceFactory;
import hr.taltalix.post.androidclient.util.PosPreferences;
import hr.taltalix.post.androidclient.util.SyncRetrofitDynamicServiceFactory;

import org.hamcrest.Matchers;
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
 * Robolectric runs the activity lifecycle on the JVM, emulating API level 18 resources.
 */
@RunWith(RobolectricTestRunner.class)
@Config(emulateSdk = 18)
public class OrderListActivityTest {

    private OrderListActivity orderListActivity;

    @Mock
    private PosPreferences posPreferences;


    @Before
    public void setUp() throws Exception {

        // Mocks must exist before the module is built, because MockTestModule binds the current
        // value of the posPreferences field.
        MockitoAnnotations.initMocks(this);
        Injector injector = GuiceTestDepsOvveride.create().setUp(new MockTestModule());
        injector.injectMembers(this);
    }

    @Test
    public void shouldFetchOrders() throws Exception {

        // TODO Ako testne fetchanje ordera na neki drugi način. Inače nije hermetski test!
        Mockito.when(posPreferences.getPosAndroidIpAddress()).thenReturn(Optional.fromNullable("http://pos-mock.example"));
        Mockito.when(posPreferences.getUserAuthHeader()).thenReturn(Optional.fromNullable("dXNlcjpwYXNzd29yZA=="));
        orderListActivity = Robolectric.buildActivity(OrderListActivity.class).create().start().get();
        TableLayout ordersTable = orderListActivity.getOrdersTableLayout();
        int childCount = ordersTable.getChildCount();

        // Header + ordersi
        Assert.assertThat(childCount, Matchers.equalTo(2));
    }

    /**
     * This is an inner class so configure() can reach the test's mock fields.
     */
    class MockTestModule extends AbstractModule {

        @Override
        protected void configure() {

            bind(PosPreferences.class).toInstance(posPreferences);
            // The activity gets this DynamicServiceFactory implementation rather than the one the
            // app binds by default.
            bind(DynamicServiceFactory.class).to(SyncRetrofitDynamicServiceFactory.class);
        }
    }

}
