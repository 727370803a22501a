/*
 * Contract that creates RadioButton widgets, so that callers need not construct them directly.
 */
package hr.taltalix.post.androidclient.util;

import android.widget.RadioButton;

public interface UiComponentsFactory {
    RadioButton createRadioButton();
}
