/*
 * Splits card-swipe text into three tracks by their start sentinels, each ending at the next '?'.
 * Track 1 must start at the very beginning of the input with '%', track 2 starts with ';' and
 * track 3 with '+'. parse stores the results in fields, and the getters return them.
 */
package hr.taltalix.post.androidclient.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

public class MsrCardPartnertechParser {

    private String track1Content;
    private String track2Content;
    private String track3Content;

    @Inject
    public MsrCardPartnertechParser() {
    }

    public void parse(String fullContent) {

        Pattern track1Pattern = Pattern.compile("^%(.*?)\\?");
        Pattern track2Pattern = Pattern.compile(";(.*?)\\?");
        Pattern track3Pattern = Pattern.compile("\\+(.*?)\\?");

        Matcher track1Matcher = track1Pattern.matcher(fullContent);
        Matcher track2Matcher = track2Pattern.matcher(fullContent);
        Matcher track3Matcher = track3Pattern.matcher(fullContent);

        // Fields are never reset, so a track missing from this input keeps its value from an
        // earlier parse, or stays null; when a sentinel repeats, the last match wins. For example,
        // '%AB?;12=3?' gives AB, 12=3 and null.
        while (track1Matcher.find()) {
            track1Content = track1Matcher.group(1);
        }

        while (track2Matcher.find()) {
            track2Content = track2Matcher.group(1);
        }

        while (track3Matcher.find()) {
            track3Content = track3Matcher.group(1);
        }
    }

    public String getTrack1Content() {
        return track1Content;
    }

    public String getTrack2Content() {
        return track2Content;
    }

    public String getTrack3Content() {
        return track3Content;
    }

}
