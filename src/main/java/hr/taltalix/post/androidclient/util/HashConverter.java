package hr.taltalix.post.androidclient.util;

import com.google.common.base.Charsets;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes text for the licence checks.
 */
public class HashConverter {

    private HashConverter() {
    }

    /**
     * The SHA-1 of the text's UTF-8 bytes, as 40 lower-case hex digits.
     */
    public static String sha1Hash(final String text) {
        try {
            final byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(Charsets.UTF_8));
            final StringBuilder hex = new StringBuilder();
            for (final byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
