/*
 * Checks that SyncTaskException.create keeps its argument as the reason that getReason returns.
 */
package hr.taltalix.post.androidclient.util.events;

import org.junit.Assert;
import org.junit.Test;

public class SyncTaskExceptionTest {

    public static final String TEST = "TEST";

    @Test
    public void testCreate() throws Exception {

        SyncTaskException syncTaskException = SyncTaskException.create(TEST);

        String reason = syncTaskException.getReason();
        // The same constant is passed in and expected back.
        Assert.assertEquals(TEST, reason);
    }

}
