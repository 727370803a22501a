/*
 * Receives an Android Message whose Bundle holds a card's track data.
 */
package hr.taltalix.post.androidclient.util.print.msr;

import android.os.Message;

public interface MsrMessageHandler {
    void showMsrData(Message message);
}
