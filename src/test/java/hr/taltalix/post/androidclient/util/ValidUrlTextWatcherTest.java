/*
 * Unit-tests ValidUrlTextWatcher on the plain JVM, with a mocked EventBus and a factory that
 * returns Apache Commons' default UrlValidator. Only the invalid case asserts anything: typing
 * "bla" must post INVALID_URL on the bus. The other tests pass as long as the callback does not
 * throw, including when given null arguments.
 */
package hr.taltalix.post.androidclient.util;

import com.google.common.eventbus.EventBus;

import org.apache.commons.validator.routines.UrlValidator;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.MockitoAnnotations;

public class ValidUrlTextWatcherTest {

    @Mock
    private EventBus eventBus;

    private UrlValidatorFactory urlValidatorFactory;
    private ValidUrlTextWatcher validUrlTextWatcher;

    @Before
    public void setUp() throws Exception {

        MockitoAnnotations.initMocks(this);
        urlValidatorFactory = new UrlValidatorFactory() {
            @Override
            public UrlValidator create() {
                // The default instance accepts only the http, https and ftp schemes.
                return UrlValidator.getInstance();
            }
        };
        validUrlTextWatcher = new ValidUrlTextWatcher(urlValidatorFactory, eventBus);
    }

    @Test
    public void testBeforeTextChanged() throws Exception {

        validUrlTextWatcher.beforeTextChanged(null, 0, 0, 0);
    }

    @Test
    public void testOnTextChangedValidUrl() throws Exception {

        // Nothing is verified here, so whatever the watcher does for a valid URL is left
        // unchecked.
        validUrlTextWatcher.onTextChanged("http://www.google.com", 0, 0, 0);
    }

    @Test
    public void testOnTextChangedInvalidUrl() throws Exception {

        // "bla" has no scheme, so the default validator rejects it.
        validUrlTextWatcher.onTextChanged("bla", 0, 0, 0);

        Mockito.verify(eventBus).post(ValidUrlTextWatcher.INVALID_URL);
    }


    @Test
    public void testAfterTextChanged() throws Exception {

        validUrlTextWatcher.afterTextChanged(null);
    }
}
