/*
 * Robolectric test that starts the new-order activity with an order in its intent and checks that
 * the order is handed to the user context. Setup builds a Guice injector from a module that
 * overrides the activity's dependencies with Mockito mocks, so the activity under test receives
 * them. The test stubs the preferences before building the activity, so any read during create or
 * start sees the stubbed values.
 */
package hr.taltalix.post.androidclient.ui.order.payment;

import android.content.Intent;

import com.google.common.base.Optional;
import com.google.inject.AbstractModule;
import com.google.inject.Injector;

import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.post.androidclient.GuiceTestDepsOverride;
import hr.taltalix.post.androidclient.PostService;
import hr.taltalix.post.androidclient.util.DynamicServiceFactory;
import hr.taltalix.post.androidclient.util.PosPreferences;
import hr.taltalix.post.androidclient.util.SyncRetrofitDynamicServiceFactory;
import hr.taltalix.post.androidclient.util.UserContext;
import hr.taltalix.post.androidclient.util.UserFeedback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static hr.taltalix.pos.domain.commons.test.OrdersDataTest.newEmptyTestOrder;
import static hr.taltalix.pos.domain.commons.test.PriceListDataTest.createAlaCartePriceList;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

@RunWith(RobolectricTestRunner.class)
public class OrderNewActivityTest {

    private OrderNewActivity orderNewActivity;
    @Mock
    private PosPreferences posPreferences;
    @Mock
    private UserContext userContext;
    @Mock
    private UserFeedback userFeedback;

    @Before
    public void setUp() throws Exception {
        // Mocks must exist before the module is built, because its toInstance bindings read these
        // fields.
        MockitoAnnotations.initMocks(this);

        final Injector injector = GuiceTestDepsOverride.create()
                .setUp(new MockTestModule());
        injector.injectMembers(this);
    }

    /**
     * Inner rather than static, so configure can reach the test's mock fields.
     */
    class MockTestModule extends AbstractModule {
        @Override
        protected void configure() {
            bind(UserFeedback.class).toInstance(userFeedback);
            bind(PosPreferences.class).toInstance(posPreferences);
            bind(UserContext.class).toInstance(userContext);
            // Bound to a concrete class rather than a mock, so Guice constructs a real factory.
            bind(DynamicServiceFactory.class).to(SyncRetrofitDynamicServiceFactory.class);
        }
    }

    @Test
    public void shouldCreateNewOrderOnInit() throws Exception {

        // Optional.fromNullable with a non-null value gives a present Optional, so the activity
        // sees a configured address.
        when(posPreferences.getPosAndroidIpAddress()).thenReturn(
                Optional.fromNullable("http://pos-mock.example"));
        when(posPreferences.getUserAuthHeader()).thenReturn(
                Optional.fromNullable(PostService.TEST_PASS_HASH));

        // The order comes in the ORDER extra, as the order tabs pass it; onStart shows it and
        // stores it as the current order.
        Orders order = newEmptyTestOrder();
        order.setPriceList(createAlaCartePriceList());
        Intent intent = new Intent().putExtra("ORDER", order);
        // Calling create and then start takes the activity through onStart before get returns it.
        orderNewActivity = (OrderNewActivity) Robolectric.buildActivity(OrderNewActivity.class, intent).create().start().get();

        // Mockito compares the argument with equals, not by identity, so a newly built order
        // serves as the expected value.
        verify(userContext).setCurrentOrder(newEmptyTestOrder());
    }
}
