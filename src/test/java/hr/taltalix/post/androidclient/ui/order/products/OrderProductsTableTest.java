/*
 * Unit test for the header row of the order products table, built entirely from mocks. It gives
 * OrderProductsTable a mocked factory and a mocked layout, and stubs the factory to return mock
 * views for the header row and the three column labels, plus mock layout params. It then calls
 * createHeader and checks that the header row is added to the layout with those params.
 */
package hr.taltalix.post.androidclient.ui.order.products;

import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import hr.taltalix.pos.domain.commons.Product;
import hr.taltalix.pos.domain.commons.test.ProductDataTest;
import hr.taltalix.post.androidclient.util.LocaleStringFactory;
import hr.taltalix.post.androidclient.util.TablesFactory;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;
import org.robolectric.RobolectricTestRunner;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

/**
 * Every Android view here is a Mockito mock; the Robolectric runner provides the Android classes
 * that the mocks are made of.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderProductsTableTest {
    private OrderProductsTable orderProductsTable;
    @Mock
    private TableLayout tableLayout;
    @Mock
    private TablesFactory tablesFactory;

    @Mock
    private LocaleStringFactory localeStringFactory;

    private List<Product> testProducts = ProductDataTest.newProductsTest(null);

    @Before
    public void setUp() throws Exception {
        // Creates the @Mock fields before each test; the field initialisers above run earlier, at
        // construction.
        MockitoAnnotations.initMocks(this);
    }

    @Test
    public void shouldCreateHeaders() throws Exception {
        // Constructed in the test with the mocked factories; the layout is set separately before
        // createHeader, which adds to it.
        orderProductsTable = new OrderProductsTable(tablesFactory, localeStringFactory);
        orderProductsTable.setTableLayout(tableLayout);

        TableRow tableHeader = mock(TableRow.class);
        when(tablesFactory.createTableHeader()).thenReturn(tableHeader);

        TextView name = (TextView) mock(TextView.class);
        TextView quantity = (TextView) mock(TextView.class);
        TextView total = (TextView) mock(TextView.class);

        // Each stub matches only its exact label; a createTextView call with any other string gets
        // null from the mock.
        when(tablesFactory.createTextView("Name")).thenReturn(name);
        when(tablesFactory.createTextView("Quantity")).thenReturn(quantity);
        when(tablesFactory.createTextView("Total")).thenReturn(total);

        TableLayout.LayoutParams layoutParams = mock(TableLayout.LayoutParams.class);
        // The same params instance is expected in the verify below, so the header must be added
        // with exactly what the factory returns.
        when(tablesFactory.createLayoutParams()).thenReturn(layoutParams);

        orderProductsTable.createHeader();

        // Only the final addView is checked; the label views are stubbed, but whether they are
        // attached to the row is not verified.
        verify(tableLayout).addView(tableHeader, layoutParams);
    }
}
