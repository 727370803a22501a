/*
 * Checks that HashConverter.sha1Hash returns the SHA-1 digest of a string as lowercase hexadecimal
 * text.
 */
package hr.taltalix.post.androidclient.util;

import org.junit.Test;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.equalTo;

public class HashConverterTest {

    @Test
    public void hashIsTheSha1OfTheTextInHex() {
        assertThat(HashConverter.sha1Hash("abc"), equalTo("a9993e364706816aba3e25717850c26c9cd0d89d"));
    }
}
