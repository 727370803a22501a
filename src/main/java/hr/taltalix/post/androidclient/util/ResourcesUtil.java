/*
 * Static helpers that read text or streams from the class path or the file system, decoding text
 * as UTF-8 through Guava. File reading turns I/O failures and empty files into
 * IllegalArgumentException, while the resource and stream readers let IOException propagate.
 */
package hr.taltalix.post.androidclient.util;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.io.ByteSource;
import com.google.common.io.CharSource;
import com.google.common.io.Files;
import com.google.common.io.Resources;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ResourcesUtil {

    /**
     * Class.getResourceAsStream resolves a path without a leading slash relative to aClass's
     * package and returns null when nothing is found, so callers must check for null.
     */
    public static InputStream getStreamFromStringPath(Class aClass, String stringPath) {
        return aClass.getResourceAsStream(stringPath);
    }

    /*
    * Loads the named resource from the application's class path, as text encoded in UTF-8.
    */
    public static String getResourceToString(String resourceName) throws IOException {
        // Resources.getResource throws IllegalArgumentException rather than IOException when the
        // name is not on the class path.
        CharSource cs = Resources.asCharSource(Resources.getResource(resourceName), Charsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        cs.copyTo(sb);
        return sb.toString();
    }

    public static String getFileContents(String filePath) {
        Preconditions.checkNotNull(filePath, "Unable to retrieve text from null.");
        File file = new File(filePath);
        String fileContents;

        try {
            fileContents = Files.toString(file, Charsets.UTF_8);
            // An existing but empty file is rejected like a bad path, so a zero-byte file yields
            // IllegalArgumentException rather than an empty string.
            if(Strings.isNullOrEmpty(fileContents))
                throw new IllegalArgumentException("Invalid file path. File content NULL or EMPTY.");

            return fileContents;
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalArgumentException("File loading exception. Invlid file path.");
        }

    }

    /**
     * Reads the whole stream as UTF-8 text.
     *
     * @param finalSource stream to read
     * @return the stream's contents
     * @throws IOException if reading fails
     */
    public static String streamToString(InputStream finalSource) throws IOException {
        // The ByteSource hands out the given stream instead of opening a new one; read() closes
        // what it opens, so finalSource is closed afterwards and can be read only once.
        ByteSource byteSource = new ByteSource() {
            @Override
            public InputStream openStream() throws IOException {
                return finalSource;
            }
        };

        return byteSource.asCharSource(Charsets.UTF_8).read();
    }
}
