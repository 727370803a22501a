/*
 * Robolectric tests for the product-search activity that stub the remote product service and check
 * either how many rows the products table holds afterwards or which alert is shown on a network
 * error. Setup wires Guice with mocked preferences and service, a real UserContext and an
 * immediate scheduler, then places an order whose price list has id 1 into that context. Each test
 * stubs the preference values and service.searchProducts, then calls searchProducts, which builds
 * the activity, clicks the filter button and drains the main looper before the table is read. The
 * stubs must be in place before that call, because the search runs during it.
 */
package hr.taltalix.post.androidclient.ui.order.products;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.inject.AbstractModule;
import com.google.inject.Injector;

import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.PriceList;
import hr.taltalix.pos.domain.commons.Product;
import hr.taltalix.pos.domain.commons.ProductFilter;
import hr.taltalix.pos.domain.commons.test.ProductDataTest;
import hr.taltalix.post.androidclient.AppModule;
import hr.taltalix.post.androidclient.GuiceTestDepsOverride;
import hr.taltalix.post.androidclient.PostService;
import hr.taltalix.post.androidclient.R;
import hr.taltalix.post.androidclient.util.DynamicServiceFactory;
import hr.taltalix.post.androidclient.util.PosPreferences;
import hr.taltalix.post.androidclient.util.SyncRetrofitDynamicServiceFactory;
import hr.taltalix.post.androidclient.util.UserContext;

import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Ignore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import retrofit.RetrofitError;

import rx.Observable;
import rx.Scheduler;
import rx.schedulers.Schedulers;

import static hr.taltalix.pos.domain.commons.test.OrdersDataTest.newEmptyTestOrder;
import static hr.taltalix.pos.domain.commons.test.PriceListDataTest.createAlaCartePriceList;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.notNullValue;
import static org.junit.Assert.assertThat;
import static org.mockito.Mockito.any;
import static org.mockito.Mockito.anyLong;
import static org.mockito.Mockito.anyString;
import static org.mockito.Mockito.eq;
import static org.mockito.Mockito.when;

@RunWith(RobolectricTestRunner.class)
public class OrderProductsActivityTest {
    private OrderProductsActivity orderProductsActivity;

    @Mock
    private PosPreferences posPreferences;
    @Mock
    private PostService service;
    /**
     * A real instance, not a mock, shared with the activity through the toInstance binding, so the
     * order set in setUp is the one the activity sees.
     */
    private UserContext userContext = new UserContext();

    @Before
    public void setUp() throws Exception {
        // Mocks must be created before the module is built, because its toInstance bindings read
        // these fields.
        MockitoAnnotations.initMocks(this);

        final Injector injector = GuiceTestDepsOverride.create()
                .setUp(new MockTestModule());
        injector.injectMembers(this);

        Orders currentOrder = newEmptyTestOrder();
        PriceList alaCartePriceList = createAlaCartePriceList();
        // Id 1 must match the 1L passed to searchProducts in the stubs below; an unmatched call
        // returns null instead of an Observable.
        alaCartePriceList.setId(1L);
        currentOrder.setPriceList(alaCartePriceList);
        // Stored after injection; because this same instance is bound, the activity built in each
        // test reads this order.
        userContext.setCurrentOrder(currentOrder);
    }

    /**
     * Inner class so configure can read this test's fields, which by then already hold the mocks.
     */
    class MockTestModule extends AbstractModule {
        @Override
        protected void configure() {
            bind(PosPreferences.class).toInstance(posPreferences);
            // Work asked of the IO scheduler runs at once on the calling thread, so results do not
            // arrive on a background thread that the test would have to wait for.
            bind(Scheduler.class)
                    .annotatedWith(AppModule.IoScheduler.class)
                    .toInstance(Schedulers.immediate());
            // Bound to a concrete class, so Guice constructs a real factory instead of a mock.
            bind(DynamicServiceFactory.class).to(SyncRetrofitDynamicServiceFactory.class);
            bind(PostService.class).toInstance(service);
            bind(UserContext.class).toInstance(userContext);
        }
    }

    /**
     * Products are searched when the filter button is clicked; the main looper then delivers the
     * result.
     */
    private OrderProductsActivity searchProducts() {
        OrderProductsActivity activity = Robolectric.buildActivity(OrderProductsActivity.class).create().start().get();
        activity.findViewById(R.id.product_filter_button).performClick();
        // Runs the tasks queued on the main looper, so posted result handling finishes before the
        // caller inspects the table.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void shouldHandleTimeoutException() throws Exception {

        when(posPreferences.getPosAndroidIpAddress()).thenReturn(
                Optional.fromNullable(PostService.LOCAL_URL));
        when(posPreferences.getUserAuthHeader()).thenReturn(
                Optional.fromNullable(PostService.TEST_PASS_HASH));
        // A network-kind error wrapping an IOException, delivered through the Observable's error
        // path rather than thrown by the call.
        RetrofitError networkError = RetrofitError.networkError(PostService.LOCAL_URL, new IOException());
        // Every argument uses a matcher because Mockito rejects mixing matchers with raw values;
        // the token and id must equal the stubbed preference value and the price-list id from
        // setUp.
        when(service.searchProducts(eq(PostService.TEST_PASS_HASH), eq(1L), any(ProductFilter.class))).thenReturn(Observable.<List<Product>>error(networkError));

        orderProductsActivity = searchProducts();
        // Returns the most recently shown alert dialog, whose shadow is used to read its message.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog shadowAlert = Shadows.shadowOf(alert);

        int childCount = orderProductsActivity.getProductsTable().getChildCount();
        // The failed search leaves the table with no rows at all.
        assertThat(childCount, equalTo(0));
        assertThat(alert, notNullValue());
        assertThat(shadowAlert.getMessage().toString(), equalTo("Error fetching products."));
    }

    @Test
    public void shouldCreateEmptyTableBecauseObservableDoesntSendData() throws Exception {

        when(posPreferences.getPosAndroidIpAddress()).thenReturn(
                Optional.fromNullable(PostService.LOCAL_URL));
        when(posPreferences.getUserAuthHeader()).thenReturn(
                Optional.fromNullable(PostService.TEST_PASS_HASH));
        // Observable.never emits nothing and never terminates.
        when(service.searchProducts(eq(PostService.TEST_PASS_HASH), eq(1L), any(ProductFilter.class))).thenReturn(Observable.<List<Product>>never());

        orderProductsActivity = searchProducts();

        int childCount = orderProductsActivity.getProductsTable().getChildCount();
        // Unlike the completed empty stream, which yields one row, a stream that never ends leaves
        // zero rows.
        assertThat(childCount, equalTo(0));
    }

    @Test
    public void shouldCreateEmptyTable() throws Exception {

        when(posPreferences.getPosAndroidIpAddress()).thenReturn(
                Optional.fromNullable(PostService.LOCAL_URL));
        when(posPreferences.getUserAuthHeader()).thenReturn(
                Optional.fromNullable(PostService.TEST_PASS_HASH));
        // Observable.empty completes at once without emitting a list.
        when(service.searchProducts(eq(PostService.TEST_PASS_HASH), eq(1L), any(ProductFilter.class))).thenReturn(Observable.<List<Product>>empty());

        orderProductsActivity = searchProducts();

        int childCount = orderProductsActivity.getProductsTable().getChildCount();
        // One row remains even though no products arrive.
        assertThat(childCount, equalTo(1));
    }

    @Test
    public void shouldCreateSingleRowTable() throws Exception {

        when(posPreferences.getPosAndroidIpAddress()).thenReturn(
                Optional.fromNullable(PostService.LOCAL_URL));
        when(posPreferences.getUserAuthHeader()).thenReturn(
                Optional.fromNullable(PostService.TEST_PASS_HASH));

        List<Product> testProducts = Lists.newArrayList(ProductDataTest.newKava(null));
        // Any token and any id match here, so this stub does not depend on the price-list id set
        // in setUp.
        when(service.searchProducts(anyString(), anyLong(), any(ProductFilter.class))).thenReturn(Observable.just(testProducts));

        orderProductsActivity = searchProducts();

        int childCount = orderProductsActivity.getProductsTable().getChildCount();
        // One product adds one row to the single row that the empty result leaves.
        assertThat(childCount, equalTo(2));
    }

    @Test
    public void shouldCreateMultipleRowTable() throws Exception {

        when(posPreferences.getPosAndroidIpAddress()).thenReturn(
                Optional.fromNullable(PostService.LOCAL_URL));
        when(posPreferences.getUserAuthHeader()).thenReturn(
                Optional.fromNullable(PostService.TEST_PASS_HASH));

        List<Product> products = ProductDataTest.newProductsTest(null);

        when(service.searchProducts(eq(PostService.TEST_PASS_HASH), eq(1L), any(ProductFilter.class))).thenReturn(Observable.just(products));

        orderProductsActivity = searchProducts();

        int childCount = orderProductsActivity.getProductsTable().getChildCount();
        // Four children for the list from newProductsTest, against one for no products and two for
        // one product.
        assertThat(childCount, equalTo(4));
    }

    @Ignore
    @Test
    public void shouldAddItemToOrderWhenProductRowSelected() throws Exception {
        when(posPreferences.getPosAndroidIpAddress()).thenReturn(
                Optional.fromNullable(PostService.LOCAL_URL));
        when(posPreferences.getUserAuthHeader()).thenReturn(
                Optional.fromNullable(PostService.TEST_PASS_HASH));

        List<Product> products = ProductDataTest.newProductsTest(null);

        when(service.listProducts(PostService.TEST_PASS_HASH, 1L)).thenReturn(Observable.just(products));

        orderProductsActivity = Robolectric.buildActivity(OrderProductsActivity.class).create().start().get();

        TableLayout productsTable = orderProductsActivity.getProductsTable();
        // Takes the child at index 1, the second in the table, and clicks it before the child
        // count is read again.
        TableRow firstProductRow = (TableRow)productsTable.getChildAt(1);
        firstProductRow.performClick();
        int childCount = productsTable.getChildCount();
        assertThat(childCount, equalTo(4));
    }
}
