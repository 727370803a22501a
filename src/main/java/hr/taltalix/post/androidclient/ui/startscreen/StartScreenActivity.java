/*
 * Shows the launch screen with three buttons: one opens the configuration screen, one opens login
 * only after both the POS server IP address and the POS identifier have been saved in preferences,
 * and one closes this activity. Listeners are attached in onStart, so they are set again each time
 * the screen becomes visible. The shared helpers used here (eventBus, intentFactory,
 * posPreferences, userFeedback, localeStringFactory) come from the RoboCustomActivity base class.
 */
package hr.taltalix.post.androidclient.ui.startscreen;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.google.common.base.Optional;

import hr.taltalix.post.androidclient.R;
import hr.taltalix.post.androidclient.RoboCustomActivity;
import hr.taltalix.post.androidclient.ui.configuration.ConfigurationActivity;
import hr.taltalix.post.androidclient.ui.login.LoginActivity;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.start_screen_layout)
public class StartScreenActivity extends RoboCustomActivity {

    @InjectView(R.id.configuration_button) private Button configurationButton;
    @InjectView(R.id.login_button) private Button loginButton;
    @InjectView(R.id.exit_button) private Button exitButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while this screen is in the foreground.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        eventBus.register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        configurationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intentFactory.goToActivity(ConfigurationActivity.class);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Optional<String>  posAndroidIpAddress =  posPreferences.getPosAndroidIpAddress();
                Optional<String>  posIdentifier =  posPreferences.getPosIdentifier();
                // Both values must be present. If either one was never saved, the user stays on
                // this screen and sees the localized error instead of reaching login.
                if(posAndroidIpAddress.isPresent() && posIdentifier.isPresent()) {
                    //check if server address and POS identifier are configured
                    intentFactory.goToActivity(LoginActivity.class);
                } else {
                    userFeedback.error(localeStringFactory.fetchResource(R.string.error_missing_url_pos_id));
                }
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * These getters return the injected buttons so that code outside the activity can reach them.
     */
    public Button getConfigurationButton() {
        return configurationButton;
    }

    public Button getLoginButton() {
        return loginButton;
    }

    public Button getExitButton() {
        return exitButton;
    }

}
