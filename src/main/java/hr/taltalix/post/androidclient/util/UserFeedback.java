/*
 * Contract for the messages and prompts shown to the user: errors, successes, alerts and toasts,
 * confirmation and list dialogs, a date picker, and input dialogs that take a Guava Predicate.
 * Choices come back through Android DialogInterface listeners.
 */
package hr.taltalix.post.androidclient.util;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;

import com.google.common.base.Predicate;

import hr.taltalix.pos.domain.commons.Displayable;

import java.util.Calendar;
import java.util.List;
import java.util.Set;

public interface UserFeedback {

    void dialog(String message, DialogInterface.OnClickListener callback);

    <T extends Displayable> void listDialog(final List<T> extras, final DialogInterface.OnClickListener callback);

    <T> void listUnrestrictedDialog(final List<T> extras, final DialogInterface.OnClickListener callback);

    /**
     * The sink that both callback base classes and PostServiceFactory use to report failures,
     * passing the message text unchanged.
     */
    void error(String errorMessage);

    void success(String success);

    void alert(String message);

    void successNotification(String message);

    void shortToast(String message);

    void longToast(String longMessage);

    void calendar(Calendar calendar, DatePickerDialog.OnDateSetListener dateSetListener);

    /**
     * These dialogs take a Predicate typed to what they collect: Integer for a table, Double for a
     * quantity, String for text. Each returns an AlertDialog.
     */
    AlertDialog showTableSelectorDialog(final Predicate<Integer> validator);

    AlertDialog showNewCommentDialog(Predicate<String> validator);

    AlertDialog showQuantitySelectorDialog(Predicate<Double> validator);

    AlertDialog showPaycardDialog(Predicate<String> validator);

    AlertDialog showBluetoothDeviceDialog(Set<BluetoothDevice> deviceList, Predicate<String> validator);

    /**
     * Nested contract for dialogs that need an explicit Context, unlike the methods above.
     */
    public interface UiFeedbackFactory {

        AlertDialog showPopup(Context context, String title, String message);

        AlertDialog showDialogChoice(Context context, String message, DialogInterface.OnClickListener onClickListener);
    }
}
