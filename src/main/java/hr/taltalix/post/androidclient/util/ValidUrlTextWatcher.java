package hr.taltalix.post.androidclient.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

import com.google.common.eventbus.EventBus;

import hr.taltalix.post.androidclient.util.events.SyncTaskException;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.commons.validator.routines.UrlValidator;

/**
 *Validates the URL in {@link EditText} against a {@link UrlValidator}. This class is Singleton.
 */
@Singleton
public class ValidUrlTextWatcher implements TextWatcher {

    /**
     * The same exception instance is posted for every invalid input.
     */
    public final static SyncTaskException INVALID_URL = SyncTaskException.create("Invalid URL.");

    private final UrlValidatorFactory urlValidatorFactory;
    private final EventBus eventBus;
    /**
     * Null until setPosPingButton is called. Before that, a valid URL changes nothing.
     */
    private Button pingPosButton;

    @Inject
    public ValidUrlTextWatcher(final UrlValidatorFactory urlValidatorFactory, final EventBus eventBus) {
        this.urlValidatorFactory = urlValidatorFactory;
        this.eventBus = eventBus;
    }

    /**
     * Sets reference to PosPingButton so that it can be enabled if URL validation has succeeded.
     * @param pingPosButton Button
     */
    public void setPosPingButton(final Button pingPosButton) {
        this.pingPosButton = pingPosButton;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //NOOP
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A new validator is taken for each edit, so changes to the factory apply at once.
        UrlValidator urlValidator = urlValidatorFactory.create();
        // An invalid URL posts INVALID_URL and disables the button again.
        if(!urlValidator.isValid(s.toString())) {
            eventBus.post(INVALID_URL);
            if(pingPosButton != null) {
                pingPosButton.setEnabled(false);
            }
        } else if(pingPosButton != null) {
            pingPosButton.setEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        //NOOP
    }
}
