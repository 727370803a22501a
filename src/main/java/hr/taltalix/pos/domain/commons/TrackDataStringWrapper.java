/*
 * Turns the raw byte tracks of a TrackData into strings once, when the wrapper is constructed, and
 * keeps them in final fields. A null track stays null, and a null TrackData makes the constructor
 * throw a NullPointerException.
 */
package hr.taltalix.pos.domain.commons;

import java.nio.charset.StandardCharsets;

/**
 * The three card tracks as text, in the form they are sent to the server. A track that was not
 * read stays null.
 */
public class TrackDataStringWrapper {

    private final String msrTrack1;
    private final String msrTrack2;
    private final String msrTrack3;

    public TrackDataStringWrapper(final TrackData trackData) {
        this.msrTrack1 = toText(trackData.getMsrTrack1());
        this.msrTrack2 = toText(trackData.getMsrTrack2());
        this.msrTrack3 = toText(trackData.getMsrTrack3());
    }

    private static String toText(final byte[] track) {
        // Decodes as US-ASCII, so any byte above 127 becomes the replacement character instead of
        // raising an error.
        return track == null ? null : new String(track, StandardCharsets.US_ASCII);
    }

    public String getMsrTrack1() {
        return msrTrack1;
    }

    public String getMsrTrack2() {
        return msrTrack2;
    }

    public String getMsrTrack3() {
        return msrTrack3;
    }

    @Override
    public String toString() {
        // Prints the full text of every track, and a track that was not read appears as 'null'.
        final StringBuilder sb = new StringBuilder("TrackData{");
        sb.append("track1='").append(msrTrack1).append('\'');
        sb.append(", track2='").append(msrTrack2).append('\'');
        sb.append(", track3='").append(msrTrack3).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
