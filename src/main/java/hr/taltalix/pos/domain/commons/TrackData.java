package hr.taltalix.pos.domain.commons;

/**
 * The raw bytes of the three magnetic tracks of a card, as the card reader hands them over. A
 * track the reader did not read is null.
 */
public class TrackData {

    private final byte[] msrTrack1;
    private final byte[] msrTrack2;
    private final byte[] msrTrack3;

    public TrackData(final byte[] msrTrack1, final byte[] msrTrack2, final byte[] msrTrack3) {
        this.msrTrack1 = msrTrack1;
        this.msrTrack2 = msrTrack2;
        this.msrTrack3 = msrTrack3;
    }

    public byte[] getMsrTrack1() {
        return msrTrack1;
    }

    public byte[] getMsrTrack2() {
        return msrTrack2;
    }

    public byte[] getMsrTrack3() {
        return msrTrack3;
    }
}
