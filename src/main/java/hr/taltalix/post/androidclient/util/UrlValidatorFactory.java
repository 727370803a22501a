/*
 * Contract supplying an Apache Commons UrlValidator; ValidUrlTextWatcher asks for a new one on
 * every text change.
 */
package hr.taltalix.post.androidclient.util;

import org.apache.commons.validator.routines.UrlValidator;

public interface UrlValidatorFactory {
    UrlValidator create();
}
