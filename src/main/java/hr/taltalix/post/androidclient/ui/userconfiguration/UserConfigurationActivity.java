/*
 * Lets a logged-in user choose a printer in two server round trips. Tapping the button fetches the
 * printer list and shows it in a dialog, and the chosen entry is then sent back to the server as
 * the selection. On success the server's message is shown and the screen closes. Both calls
 * subscribe on ioScheduler, deliver on mainThreadScheduler and are bound to the activity with
 * AppObservable.bindActivity. Their subscriptions are kept in fields so that onDestroy can
 * unsubscribe whichever ones were started.
 */
package hr.taltalix.post.androidclient.ui.userconfiguration;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import hr.taltalix.pos.domain.commons.Message;
import hr.taltalix.pos.domain.commons.Printer;
import hr.taltalix.post.androidclient.R;
import hr.taltalix.post.androidclient.RoboCustomActivity;

import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import rx.Subscription;
import rx.android.app.AppObservable;
import rx.functions.Action1;

@ContentView(R.layout.user_configuration_layout)
public class UserConfigurationActivity extends RoboCustomActivity {

    @InjectView(R.id.select_printer_button) private Button selectPrinterButton;
    /**
     * This stays null until the button is tapped, which is why onDestroy checks it before
     * unsubscribing.
     */
    private Subscription listPrinterSubscription;
    private Subscription selectPrinterSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        eventBus.register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();


        selectPrinterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guava's Optional.get() throws IllegalStateException if no auth header has been
                // saved, so this screen relies on an earlier login having stored one. The header
                // is read at click time and captured for both requests below.
                final String authorization = posPreferences.getUserAuthHeader().get();
                listPrinterSubscription = AppObservable.bindActivity(UserConfigurationActivity.this, postService.get().listPrinters(authorization))
                        .subscribeOn(ioScheduler)
                        .observeOn(mainThreadScheduler)
                        .subscribe(new Action1<List<Printer>>() {
                            @Override
                            public void call(final List<Printer> printers) {
                                userFeedback.listUnrestrictedDialog(printers, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // i is the position tapped in the dialog. It indexes the
                                        // same list that was handed to the dialog, so this is the
                                        // printer the user picked.
                                        Printer selectedPrinter = printers.get(i);
                                        logger.info("Selected " + selectedPrinter.toString());
                                        // This reuses the authorization captured for the list
                                        // request. Each new selection overwrites the field, so
                                        // onDestroy only unsubscribes the latest selection.
                                        selectPrinterSubscription = AppObservable.bindActivity(UserConfigurationActivity.this, postService.get().selectPrinter(authorization, selectedPrinter))
                                                .subscribeOn(ioScheduler)
                                                .observeOn(mainThreadScheduler)
                                                .subscribe(new Action1<Message>() {
                                                    @Override
                                                    public void call(Message message) {
                                                        userFeedback.shortToast(message.getDetails());
                                                        // The screen closes only after the server confirms.
                                                        // On error the user stays here and can pick again.
                                                        finish();
                                                    }
                                                }, new Action1<Throwable>() {
                                                    @Override
                                                    public void call(Throwable throwable) {
                                                        // The resource id here marks the failure as a
                                                        // selection error, while the outer handler passes
                                                        // error_fetching_printers for a failed list request.
                                                        String errorMessage = getThrowableMessage(throwable, R.string.error_selecting_printer);
                                                        userFeedback.error(errorMessage);
                                                    }
                                                });
                                    }
                                });
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                String errorMessage = getThrowableMessage(throwable, R.string.error_fetching_printers);
                                userFeedback.error(errorMessage);
                            }
                        });
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks cover a screen that is destroyed before the button was ever tapped.
        if (listPrinterSubscription != null) {
            listPrinterSubscription.unsubscribe();
        }
        if (selectPrinterSubscription != null) {
            selectPrinterSubscription.unsubscribe();
        }
    }

}
