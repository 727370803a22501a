/*
 * Turns a card track read message into a TrackDataStringWrapper and hands it to a callback set by
 * the caller. The three tracks are taken as byte arrays from the message's Bundle and wrapped
 * through TrackData first.
 */
package hr.taltalix.post.androidclient.util.print.msr;

import android.os.Bundle;
import android.os.Message;

import hr.taltalix.pos.domain.commons.TrackData;
import hr.taltalix.pos.domain.commons.TrackDataStringWrapper;
import hr.taltalix.post.androidclient.util.Callback;
import hr.taltalix.post.androidclient.util.UserFeedback;

import javax.inject.Inject;

public class CallbackMsrMessageHandler implements MsrMessageHandler {

    /**
     * Optional and replaceable at any time; while it is unset, reads are still unpacked and then
     * discarded.
     */
    private Callback<TrackDataStringWrapper> callback;

    private final UserFeedback userFeedback;

    @Inject
    public CallbackMsrMessageHandler(UserFeedback userFeedback) {
        this.userFeedback = userFeedback;
    }

    public void setCallback(Callback<TrackDataStringWrapper> callback) {
        this.callback = callback;
    }

    @Override
    public void showMsrData(Message message) {
        Bundle bundle = message.getData();

        // getByteArray returns null for a missing key, and such nulls go to TrackData unchanged.
        byte[] msrTrack1 = bundle.getByteArray("msr_track1");
        byte[] msrTrack2 = bundle.getByteArray("msr_track2");
        byte[] msrTrack3 = bundle.getByteArray("msr_track3");

        TrackDataStringWrapper trackDataStringWrapper = new TrackDataStringWrapper(new TrackData(msrTrack1, msrTrack2, msrTrack3));
        if (callback != null) {
            callback.call(trackDataStringWrapper);
        }
    }
}
