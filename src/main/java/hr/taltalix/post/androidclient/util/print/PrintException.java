/*
 * Unchecked print failure that may wrap a cause, so callers are not forced to handle it.
 */
package hr.taltalix.post.androidclient.util.print;

public class PrintException extends RuntimeException {

    public PrintException() {
        super();
    }

    public PrintException(String detailMessage) {
        super(detailMessage);
    }

    public PrintException(Throwable throwable) {
        super(throwable);
    }
}
