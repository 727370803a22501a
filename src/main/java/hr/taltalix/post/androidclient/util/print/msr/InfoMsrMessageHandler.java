/*
 * Shows a card track read to the user as a success message. The three tracks are pulled from the
 * message's Bundle as byte arrays and wrapped in TrackData and a TrackDataStringWrapper. The
 * wrapper's string form is what gets displayed.
 */
package hr.taltalix.post.androidclient.util.print.msr;

import android.os.Bundle;
import android.os.Message;

import hr.taltalix.pos.domain.commons.TrackData;
import hr.taltalix.pos.domain.commons.TrackDataStringWrapper;
import hr.taltalix.post.androidclient.util.UserFeedback;

import javax.inject.Inject;

public class InfoMsrMessageHandler implements MsrMessageHandler {

    private final UserFeedback userFeedback;

    @Inject
    public InfoMsrMessageHandler(UserFeedback userFeedback) {
        this.userFeedback = userFeedback;
    }

    @Override
    public void showMsrData(Message message) {
        Bundle bundle = message.getData();

        // Missing keys give null arrays, which are passed on as is.
        byte[] msrTrack1 = bundle.getByteArray("msr_track1");
        byte[] msrTrack2 = bundle.getByteArray("msr_track2");
        byte[] msrTrack3 = bundle.getByteArray("msr_track3");

        TrackDataStringWrapper trackDataStringWrapper = new TrackDataStringWrapper(new TrackData(msrTrack1, msrTrack2, msrTrack3));
        // The result goes only to the user feedback; no other code receives it.
        userFeedback.success(trackDataStringWrapper.toString());
    }
}
