/*
 * Lets a cashier type a numeric password with on-screen buttons and checks a stored licence. It
 * then sends a login request off the main thread. If the response carries a header named "basic",
 * it stores that header's value, records the user login and opens the working screen. The password
 * text view is the only buffer: number buttons append to it, the clear button and onResume empty
 * it, and getPassword reads it. The login click listener is attached in onStart, and the request's
 * subscription is kept so onDestroy can cancel it.
 */
package hr.taltalix.post.androidclient.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;

import hr.taltalix.pos.domain.commons.UserLogin;
import hr.taltalix.post.androidclient.R;
import hr.taltalix.post.androidclient.RoboCustomActivity;
import hr.taltalix.post.androidclient.ui.workingscreen.WorkingScreenActivity;
import hr.taltalix.post.androidclient.util.HashConverter;
import hr.taltalix.post.androidclient.util.IntentFactory;
import hr.taltalix.post.androidclient.util.UserContext;

import java.util.List;

import javax.inject.Inject;

import retrofit.client.Header;
import retrofit.client.Response;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import rx.Subscription;
import rx.android.app.AppObservable;
import rx.functions.Action1;

@ContentView(R.layout.login_layout)
public class LoginActivity extends RoboCustomActivity {
    @InjectView(R.id.password_text_view)
    private TextView passwordTextView;
    @InjectView(R.id.login_button)
    private Button loginButton;
    /**
     * Assigned only when a licensed login request is sent, so it stays null if the user never logs
     * in; onDestroy checks for that.
     */
    private Subscription loginSubscription;
    private UserContext userContext;

    @Inject
    public void setUserContext(UserContext userContext) {
        this.userContext = userContext;
    }

    /**
     * Matches only a non-null header with a non-null name equal to "basic" ignoring case, so
     * "Basic" and "BASIC" also match; parseResponse uses the first match in header order.
     */
    public static final Predicate<Header> HEADER_BASIC_AUTH_PREDICATE = new Predicate<Header>() {
        @Override
        public boolean apply(Header header) {
            return Optional.fromNullable(header).isPresent()
                && Optional.fromNullable(header.getName()).isPresent()
                && header.getName().equalsIgnoreCase("basic");
        }
    };

    public static final String POS_IDENTIFIER = "1005";

    /**
     * Appends whatever label the clicked button shows, so a button's text is exactly what gets
     * typed into the password.
     */
    public void onClickNumberButton(View view) {
        Button button = (Button) view;
        CharSequence buttonValue = button.getText();
        passwordTextView.append(buttonValue);
    }

    public void onClickClearButton(View view) {
        passwordTextView.setText("");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // no soft keyboard; the password is entered with the on-screen number buttons
        passwordTextView.setRawInputType(InputType.TYPE_NULL);
        passwordTextView.setFocusable(true);
        // Keeps the display from sleeping while this screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Registers on the event bus field available from the superclass.
        eventBus.register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Attached in onStart rather than onCreate, so the listener is set again each time the
        // activity becomes visible.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
    }

    /**
     * Returns true only when both the stored Android id and licence id exist and the SHA-1 hash of
     * the Android id plus a fixed suffix equals the licence id. Otherwise it alerts the user:
     * missing-licence when either value is null, invalid-licence when the hash differs.
     */
    private boolean isLicensed() {
        boolean retVal = false;
        final String androidId = posPreferences.getAndroidId();
        final String licenceId = posPreferences.getLicenceId();
        if (licenceId != null && androidId != null) {
            final String androidHash = HashConverter.sha1Hash(androidId + "iiitrojanci");
            if (androidHash.equals(licenceId)) {
                retVal = true;
            } else {
                userFeedback.alert(localeStringFactory.fetchResource(R.string.invalid_licence));
            }
        } else {
            userFeedback.alert(localeStringFactory.fetchResource(R.string.missing_licence));
        }
        return retVal;
    }

    private void login() {
        if (isLicensed()) {
            // An absent POS identifier becomes the empty string instead of stopping the login.
            String posIdentifier = posPreferences.getPosIdentifier().or("");
            final UserLogin userLogin = new UserLogin(posIdentifier, getPassword(), "1.0b", "0.0", "Android API");
            // The request runs on the io scheduler, and its result is observed on the main thread
            // because both callbacks touch UI and preferences. The observable is bound to this
            // activity.
            loginSubscription = AppObservable.bindActivity(this, postService.get().login(userLogin))
                .subscribeOn(ioScheduler)
                .observeOn(mainThreadScheduler)
                .subscribe(new Action1<Response>() {
                    @Override
                    public void call(Response response) {
                        parseResponse(response, userLogin);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Any thrown error is shown to the user through userFeedback, with the
                        // message built from the throwable and the error_logging_in resource.
                        String errorMessage = getThrowableMessage(throwable, R.string.error_logging_in);
                        userFeedback.error(errorMessage);
                    }
                });
        }
    }

    /**
     * A response without a matching header is treated as a failed login, even though the request
     * itself returned. With a match, the header value is saved before the user login is set and
     * the working screen starts with the login under the CASHIER extra.
     */
    public void parseResponse(final Response response, UserLogin userLogin) {
        final List<Header> headers = response.getHeaders();
        final Optional<Header> first = FluentIterable.from(headers)
            .filter(HEADER_BASIC_AUTH_PREDICATE)
            .first();
        if (first.isPresent()) {
            final Header header = first.get();
            posPreferences.setUserAuthHeader(header.getValue());
            userContext.setCurrentUserLogin(userLogin);
            final Intent intent = intentFactory.createIntentParametrized(WorkingScreenActivity.class, IntentFactory.CASHIER, userLogin);
            intentFactory.startActivityFromIntent(intent);
        } else {
            userFeedback.error(localeStringFactory.fetchResource(R.string.error_invalid_login));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending request so its callbacks do not run after the activity is destroyed.
        if (loginSubscription != null) {
            loginSubscription.unsubscribe();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Empties the password on every return to the foreground, so earlier input does not
        // remain.
        passwordTextView.setText("");
    }

    public Button getLoginButton() {
        return loginButton;
    }

    public TextView getPasswordTextView() {
        return passwordTextView;
    }

    public String getPassword() {
        return passwordTextView.getText().toString();
    }

}
