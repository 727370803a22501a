/*
 * Runs FetchUrls.main with standard output redirected into a buffer, then checks the wiki text it
 * printed. The check covers the section heading, sample verb and path lines, and the name of each
 * method PostService declares.
 */
package hr.taltalix.post.androidclient;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.containsString;

/**
 * Job 4: the wiki markup lists every PostService method with its verb and path.
 */
public class FetchUrlsTest {

    @Test
    public void printsEveryCallWithItsVerbAndPath() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            FetchUrls.main(new String[0]);
        } finally {
            // Restoring in finally keeps later tests printing to the real console even if main
            // throws.
            System.setOut(out);
        }
        String wiki = printed.toString("UTF-8");
        assertThat(wiki, containsString("==== REST pozivi ===="));
        // Each verb is padded to ten characters before its path.
        assertThat(wiki, containsString("POST      /auth/login"));
        assertThat(wiki, containsString("DELETE    /receipts/{id}"));
        assertThat(wiki, containsString("PUT       /orders/{id}/items/{line_item_id}/comment"));
        for (java.lang.reflect.Method method : PostService.class.getDeclaredMethods()) {
            assertThat(wiki, containsString(method.getName() + "("));
        }
    }
}
