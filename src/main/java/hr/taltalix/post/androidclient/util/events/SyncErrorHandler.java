/*
 * Guava EventBus subscriber contract for receiving the reason a sync task failed.
 */
package hr.taltalix.post.androidclient.util.events;

import com.google.common.eventbus.Subscribe;

public interface SyncErrorHandler {
    @Subscribe
    void onSyncErrorHandler(SyncTaskException syncTaskException);
}
