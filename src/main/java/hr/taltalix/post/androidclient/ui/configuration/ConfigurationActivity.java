/*
 * Configuration screen. Here the operator saves the server address and POS identifier, pings the
 * typed address, prints a diagnostic slip, tests the card reader and registers a licence. onStart
 * fills the fields from PosPreferences and attaches the button listeners. The address field's
 * watcher enables the save and ping buttons only while the text passes the URL validator. The ping
 * request runs on the io scheduler and reports on the main-thread scheduler. onDestroy cancels the
 * ping subscription and destroys the card reader handler. The screen registers on the shared event
 * bus in onCreate, so posted sync errors reach the inherited handler.
 */
package hr.taltalix.post.androidclient.ui.configuration;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import hr.taltalix.pos.domain.commons.PingStatus;
import hr.taltalix.post.androidclient.PostService;
import hr.taltalix.post.androidclient.R;
import hr.taltalix.post.androidclient.RoboCustomActivity;
import hr.taltalix.post.androidclient.util.DynamicServiceFactory;
import hr.taltalix.post.androidclient.util.HashConverter;
import hr.taltalix.post.androidclient.util.UrlValidatorFactory;
import hr.taltalix.post.androidclient.util.Version;
import hr.taltalix.post.androidclient.util.print.msr.InfoMsrHandler;
import hr.taltalix.post.androidclient.util.print.msr.InfoMsrMessageHandler;

import javax.inject.Inject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import rx.Subscription;
import rx.android.app.AppObservable;
import rx.functions.Action1;

@ContentView(R.layout.configuration_layout)
public class ConfigurationActivity extends RoboCustomActivity {

    /**
     * Builds a PostService for whatever address is typed, so a ping can target an address before
     * it is saved.
     */
    private DynamicServiceFactory dynamicServiceFactory;
    /**
     * create() is called for each check, giving a validator used both by the text watcher and by
     * testPingStatus.
     */
    private UrlValidatorFactory urlValidatorFactory;

    private InfoMsrMessageHandler infoMsrMessageHandler;
    /**
     * Wired to infoMsrMessageHandler and started only when the test card button is pressed;
     * destroyed in onDestroy.
     */
    private InfoMsrHandler msrHandler;


    @InjectView(R.id.ip_address_view)
    private TextView ipAddressView;

    @InjectView(R.id.pos_id_view)
    private TextView posIdView;

    @InjectView(R.id.android_id_viiew)
    private TextView androidIdView;

    @InjectView(R.id.ip_address_button)
    private Button ipAddressButton;
    @InjectView(R.id.pos_id_button)
    private Button posIdButton;

    @InjectView(R.id.ping_pos_button)
    private Button pingPosButton;

    @InjectView(R.id.test_print_button)
    private Button testPrintButton;

    @InjectView(R.id.test_card_button)
    private Button testCardButton;


    /**
     * Set by the most recent ping; onDestroy cancels it so no result is delivered to a destroyed
     * screen.
     */
    private Subscription pingStatusSubscription;
    private Version version;

    @Inject
    public void setVersion(Version version) {
        this.version = version;
    }

    @Inject
    public void setDynamicServiceFactory(DynamicServiceFactory dynamicServiceFactory) {
        this.dynamicServiceFactory = dynamicServiceFactory;
    }
    @Inject
    public void setUrlValidatorFactory(UrlValidatorFactory urlValidatorFactory) {
        this.urlValidatorFactory = urlValidatorFactory;
    }

    @Inject
    public void setMsrHandler(InfoMsrHandler msrHandler) {
        this.msrHandler = msrHandler;
    }

    @Inject
    public void setInfoMsrMessageHandler(InfoMsrMessageHandler infoMsrMessageHandler) {
        this.infoMsrMessageHandler = infoMsrMessageHandler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while this screen is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Registration lets the inherited onSyncErrorHandler receive events; the base onDestroy
        // unregisters it.
        eventBus.register(this);
    }

    @InjectView(R.id.passthrough_checkBox) private CheckBox passthroughCheckBox;

    @InjectView(R.id.licence_id_view)
    private TextView licenceIdView;

    @InjectView(R.id.register_button) private Button registerButton;

    @Override
    protected void onStart() {
        super.onStart();
        // Stored values are copied into the fields on each start; absent values leave whatever
        // text the views already hold.
        if (posPreferences.getPosAndroidIpAddress().isPresent()) {
            ipAddressView.setText(posPreferences.getPosAndroidIpAddress().get());
        }

        if (posPreferences.getPosIdentifier().isPresent()) {
            posIdView.setText(posPreferences.getPosIdentifier().get());
        }

        passthroughCheckBox.setChecked(posPreferences.getIsMSRPassthrough());
        passthroughCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new checked state is written straight to preferences on every click, with no
                // separate save button.
                Boolean checked = passthroughCheckBox.isChecked();
                passthroughCheckBox.setChecked(checked);
                posPreferences.setIsMSRPassthrough(checked);
            }
        });

        ipAddressView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Validates the full current text, not just the changed characters, and both
                // buttons follow the same result, so an address that is not a valid URL can be
                // neither saved nor pinged.
                String ipAddress = ipAddressView.getText().toString();
                boolean valid = urlValidatorFactory.create().isValid(ipAddress);
                if (valid) {
                    ipAddressButton.setEnabled(true);
                    pingPosButton.setEnabled(true);
                } else {
                    ipAddressButton.setEnabled(false);
                    pingPosButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) { }
        });


        pingPosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                testPingStatus();
            }
        });

        ipAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveIpAddress();
            }
        });

        testPrintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                testPrinter();
            }
        });

        posIdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savePosId();
            }
        });


        testCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The print button is disabled before the handler is wired. The message handler
                // must be set before create() and findBluetoothPrinters() run, so that any reader
                // messages they produce go to infoMsrMessageHandler.
                testPrintButton.setEnabled(false);
                msrHandler.setMsrMessageHandler(infoMsrMessageHandler);
                msrHandler.create();
                msrHandler.findBluetoothPrinters();
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The licence text is read at click time and passed on, so later edits to the
                // field don't change what the confirmation dialog checks.
                licenseApp(licenceIdView.getText().toString());
            }
        });

        // The Android id is shown read-only: no input type, not focusable and disabled.
        androidIdView.setText(posPreferences.getAndroidId());
        androidIdView.setRawInputType(InputType.TYPE_NULL);
        androidIdView.setFocusable(false);
        androidIdView.setEnabled(false);
    }

    /**
     * Asks for confirmation first; the licence is checked only if the dialog's listener is
     * invoked.
     */
    private void licenseApp(final String licenceId) {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                checkLicence(licenceId);
            }
        };

        String message = localeStringFactory.fetchResource(R.string.register_message);
        userFeedback.dialog(message, onClickListener);
    }

    private void checkLicence(String licenceId) {
        String androidId = posPreferences.getAndroidId();

        // Either id missing shows the missing-licence alert and stores nothing.
        if (licenceId == null || androidId == null) {
            userFeedback.alert(localeStringFactory.fetchResource(R.string.missing_licence));
        } else {
            // Both ids are stored before the comparison, so the entered licence is saved whether
            // it matches or not; only the feedback message differs.
            posPreferences.setAndroidId(androidId);
            posPreferences.setLicenceId(licenceId);
            // a valid licence is the SHA-1 of the android id followed by a salt
            if (HashConverter.sha1Hash(androidId + "LICENCE_SALT_PLACEHOLDER").equals(licenceId)) {
                userFeedback.success(localeStringFactory.fetchResource(R.string.licence_register_success));
            } else {
                userFeedback.error(localeStringFactory.fetchResource(R.string.invalid_licence));
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no ping was started during this screen's life.
        if (pingStatusSubscription != null) {
            pingStatusSubscription.unsubscribe();
        }
        if (msrHandler != null) {
            msrHandler.destroy();
        }
    }

    public void testPingStatus() {
        String httpAddress = ipAddressView.getText().toString();
        if (!urlValidatorFactory.create().isValid(httpAddress)) {
            userFeedback.error(localeStringFactory.fetchResource(R.string.error_invalid_ip_address));
        } else {
            // The service points at the typed text, not the saved preference, so an address can be
            // tested before saving.
            PostService service = dynamicServiceFactory.createService(httpAddress, PostService.class);
            // Binding to the activity ties delivery to this screen's lifecycle. The request runs
            // on the io scheduler, and both callbacks run on the main-thread scheduler so they can
            // show feedback.
            pingStatusSubscription = AppObservable.bindActivity(this, service.pingStatus())
                    .subscribeOn(ioScheduler)
                    .observeOn(mainThreadScheduler)
                    .subscribe(new Action1<PingStatus>() {
                        @Override
                        public void call(PingStatus pingStatus) {
                            String successMessage = localeStringFactory.fetchResource(R.string.success_server_ping);
                            userFeedback.success(successMessage);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Combines the localized ping error with the throwable's message
                            // through the base class helper.
                            String errorMessage = getThrowableMessage(throwable, R.string.error_server_ping);
                            userFeedback.error(errorMessage);
                        }
                    });

        }
    }

    public void saveIpAddress() {
        // Saves the field's current text, which the watcher only lets through when it validates.
        posPreferences.setPosAndroidIpAddress(getIpAddress());
        String successMessage = localeStringFactory.fetchResource(R.string.success_ip_address_save);
        userFeedback.success(successMessage);
    }

    private void savePosId() {
        // Saves the field's text as is; an empty field stores an empty identifier.
        posPreferences.setPosIdentifier(getPosId());
        String successMessage = localeStringFactory.fetchResource(R.string.success_pos_id_save);
        userFeedback.success(successMessage);
    }

    private void testPrinter() {

        // Each line of the slip is followed by a blank line. It contains the Android id, the POS
        // id (empty when none is stored), the app version name and the stored density, width and
        // height between separator rows.
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder
                .append("POSt test print info").append("\n").append("\n");
        stringBuilder
                .append("*******************************").append("\n").append("\n");
        stringBuilder
                .append("ANDROID ID  - ").append(posPreferences.getAndroidId()).append("\n").append("\n");
        stringBuilder
                .append("POS ID      - ").append(posPreferences.getPosIdentifier().or("")).append("\n").append("\n");
        stringBuilder
                .append("APP VERSION - ").append(version.getVersionName()).append("\n").append("\n");
        stringBuilder
                .append("-------------------------------").append("\n").append("\n");
        stringBuilder
                .append("-- DENSITY  - ").append(posPreferences.getDensity()).append("\n").append("\n");
        stringBuilder
                .append("-- WIDTH    - ").append(posPreferences.getWidth()).append("\n").append("\n");
        stringBuilder
                .append("-- HEIGHT   - ").append(posPreferences.getHeight()).append("\n").append("\n");
        stringBuilder
                .append("-------------------------------").append("\n").append("\n");
        stringBuilder
                .append("*******************************").append("\n").append("\n");
        // The whole slip goes to the printer as one string.
        printer.printStringContent(stringBuilder.toString());
    }

    public TextView getIpAddressView() {
        return ipAddressView;
    }

    public Button getPingPosButton() {
        return pingPosButton;
    }
    public Button getIpAddressButton() {
        return ipAddressButton;
    }

    public Button getTestPrintButton() {
        return testPrintButton;
    }

    /**
     * Reads the live field text rather than the stored preference.
     */
    public String getIpAddress() {
        return ipAddressView.getText().toString();
    }

    public String getPosId() {
        return posIdView.getText().toString();
    }
}
