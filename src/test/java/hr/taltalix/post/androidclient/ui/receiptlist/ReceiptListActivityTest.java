/*
 * Smoke test that the receipt list activity survives onCreate under Robolectric, with no injected
 * mocks and no server; start() is not called, so onStart never runs.
 */
package hr.taltalix.post.androidclient.ui.receiptlist;

import org.hamcrest.CoreMatchers;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReceiptListActivityTest {

    private ReceiptListActivity receiptListActivity;

    @Before
    public void setUp() throws Exception {

        receiptListActivity = Robolectric.buildActivity(ReceiptListActivity.class).create().get();
    }

    @Test
    public void test() throws Exception {

        // Passes whenever create() does not throw, since get() returns the built activity.
        Assert.assertThat(receiptListActivity, CoreMatchers.notNullValue());
    }
}
