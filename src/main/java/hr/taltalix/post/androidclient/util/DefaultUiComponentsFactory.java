/*
 * Singleton factory that creates radio buttons bound to the injected context.
 */
package hr.taltalix.post.androidclient.util;

import android.content.Context;
import android.widget.RadioButton;

import com.google.inject.Inject;

import javax.inject.Singleton;

@Singleton
public class DefaultUiComponentsFactory implements UiComponentsFactory {

    private final Context context;

    @Inject
    public DefaultUiComponentsFactory(Context context) {
        super();
        this.context = context;
    }

    @Override
    public RadioButton createRadioButton() {
        return new RadioButton(context);
    }

}
