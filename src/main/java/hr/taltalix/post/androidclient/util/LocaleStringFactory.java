/*
 * Contract that turns a string resource id, such as an R.string value, into displayable text.
 */
package hr.taltalix.post.androidclient.util;

public interface LocaleStringFactory {
    String fetchResource(Integer resourceId);
}
