package hr.taltalix.post.androidclient.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

/**
 * Splits raw card-reader input into its three magnetic tracks.
 */
public class MsrCardPartnertechParser {

    private String track1Content;
    private String track2Content;
    private String track3Content;

    @Inject
    public MsrCardPartnertechParser() {
    }

    /**
     * Track 1 must start the input with '%', track 2 starts at ';' and track 3 at '+', and each
     * ends at the next '?'. For example, "%AB?;12?" gives "AB" and "12". Each loop keeps the last
     * match. A track missing from this input keeps its value from an earlier call, or null.
     */
    public void parse(String fullContent) {

        Pattern p1tmp = Pattern.compile("^%(.*?)\\?");
        Pattern p2tmp = Pattern.compile(";(.*?)\\?");
        Pattern p3tmp = Pattern.compile("\\+(.*?)\\?");

        Matcher m1tmp = p1tmp.matcher(fullContent);
        Matcher m2tmp = p2tmp.matcher(fullContent);
        Matcher m3tmp = p3tmp.matcher(fullContent);

        while (m1tmp.find()) {
            track1Content = m1tmp.group(1);
        }

        while (m2tmp.find()) {
            track2Content = m2tmp.group(1);
        }

        while (m3tmp.find()) {
            track3Content = m3tmp.group(1);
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
