/*
 * Immutable event that carries a sync failure reason to subscribers; it is a plain value, not a
 * Throwable, and is built only through create.
 */
package hr.taltalix.post.androidclient.util.events;

public class SyncTaskException {
    private final String reason;

    private SyncTaskException(String reason) {
        this.reason = reason;
    }

    public static SyncTaskException create(String reason) {
        return new SyncTaskException(reason);
    }

    public String getReason() {
        return reason;
    }
}
