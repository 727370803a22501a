/*
 * Shows messages and input dialogs on the activity behind the injected context, one instance per
 * context. Simple messages, toasts and list dialogs check first that the activity is not finishing
 * and skip showing otherwise. The input dialogs for quantity, table number, card input, comments
 * and Bluetooth devices show without that check and return the shown dialog. Each of them reports
 * the user's entry through a Guava Predicate whose return value is ignored.
 */
package hr.taltalix.post.androidclient.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.NotificationCompat;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;

import hr.taltalix.pos.domain.commons.Displayable;
import hr.taltalix.post.androidclient.R;

import java.util.Calendar;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import roboguice.inject.ContextSingleton;
import roboguice.util.Strings;

@ContextSingleton
public class DefaultUserFeedback implements UserFeedback {

	private final Context context;
	private final LocaleStringFactory localeStringFactory;

	@Inject
	public DefaultUserFeedback(Context context, LocaleStringFactory localeStringFactory) {
		super();
		this.context = context;
		this.localeStringFactory = localeStringFactory;
	}
	
	/**
	 * Throws a ClassCastException if the injected context is not an Activity, so this class only
	 * works inside activity scopes.
	 */
	private Activity getActivity(){
		return (Activity)context;
	}

	@Override
	public void alert(String message) {
		if(!getActivity().isFinishing()){
			// Alerts share the error title with error(), so the two differ only in how callers use
			// them.
			showPopup(context, message, localeStringFactory.fetchResource(R.string.error_label));
		}
	}

	@Override
	public void success(String message) {
		if(!getActivity().isFinishing()){
			showPopup(context, message, localeStringFactory.fetchResource(R.string.success_label));
		}
	}
	
	@Override
	public void error(String message) {
		if(!getActivity().isFinishing()){
			showPopup(context, message, localeStringFactory.fetchResource(R.string.error_label));
		}
	}
	
	@Override
	public void dialog(String message, DialogInterface.OnClickListener onClickListener) {
		if(!getActivity().isFinishing()){
			// The listener runs only for the "yes" button; "no" just closes the dialog.
			showDialogChoice(context, message, onClickListener);
		}
	}
	
	@Override
	public <T extends Displayable> void listDialog(List<T> data, DialogInterface.OnClickListener onClickListener) {
		if(!getActivity().isFinishing()){
			showDialogList(context, data, onClickListener);
		}
	}
	
	@Override
	public <T> void listUnrestrictedDialog(List<T> data, DialogInterface.OnClickListener onClickListener) {
		if(!getActivity().isFinishing()){
			showUnrestrictedDialogList(context, data, onClickListener);
		}
	}
	
	@Override
	public void calendar(Calendar calendar, DatePickerDialog.OnDateSetListener callBack) {
		if(!getActivity().isFinishing()){
			// Only the callback can really fail here; calendar.get returns an int that is boxed,
			// so those checks never find null.
			Preconditions.checkNotNull(callBack, "Calendar callback is NULL!");
			Preconditions.checkNotNull(calendar.get(Calendar.YEAR), "Calendar YEAR callback is NULL!");
			Preconditions.checkNotNull(calendar.get(Calendar.MONTH), "Calendar MONTH callback is NULL!");
			Preconditions.checkNotNull(calendar.get(Calendar.DAY_OF_MONTH), "Calendar DAY callback is NULL!");
			// Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so no
			// adjustment is needed.
			DatePickerDialog dpd = new DatePickerDialog(context, callBack, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			dpd.show();
		}
	}
	
	@Override
	public void longToast(String message){
		if(!getActivity().isFinishing()){
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void shortToast(String message) {
		if(!getActivity().isFinishing()){
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void successNotification(String message) {
		// Runs without the finishing check, since a notification does not depend on the activity
		// window.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).
				setSmallIcon(R.drawable.ic_launcher).
				setContentTitle("Notification").
				setContentText(message);
		
		NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 1 means each new notification replaces the previous one instead of
		// stacking.
		mNotificationManager.notify(1, mBuilder.getNotification());
	}
	
	public void showPopup(Context context, String alertText, String title) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle(title).setMessage(alertText).create();
		String ok = localeStringFactory.fetchResource(android.R.string.ok);
		// The empty listener is enough, because pressing an AlertDialog button closes it.
		alertDialog.setButton(ok , new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		alertDialog.show();
	}

	public AlertDialog showDialogChoice(Context context, String message, DialogInterface.OnClickListener onClickListener) {
		
		String yes = localeStringFactory.fetchResource(android.R.string.yes);
		String no = localeStringFactory.fetchResource(android.R.string.no);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				        .setMessage(message)
				        .setCancelable(false)
						.setPositiveButton(yes, onClickListener)
						.setNegativeButton(no, null);
		return builder.show();
	}

	public <T extends Displayable> AlertDialog showDialogList(Context context, List<T> data, DialogInterface.OnClickListener onClickListener) {
		
		String selectItem = localeStringFactory.fetchResource(R.string.select_item);
		String cancel = localeStringFactory.fetchResource(android.R.string.cancel);
		
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
		builderSingle.setTitle(selectItem);

		// Items are shown through their toString, and the click listener receives the tapped
		// item's position, which matches its index in data because items are added in order.
		final ArrayAdapter<T> arrayAdapter = new ArrayAdapter<T>(context, android.R.layout.select_dialog_singlechoice);
		for(T d : data) {
			arrayAdapter.add(d);
		}

		builderSingle.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builderSingle.setAdapter(arrayAdapter, onClickListener);
		AlertDialog dialog = builderSingle.create();
		dialog.show();
		return dialog;
	}
	
	public <T> AlertDialog showUnrestrictedDialogList(Context context, List<T> data, DialogInterface.OnClickListener onClickListener) {
		
		String selectItem = localeStringFactory.fetchResource(R.string.select_item);
		String cancel = localeStringFactory.fetchResource(android.R.string.cancel);
		
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
		builderSingle.setTitle(selectItem);

		// Same as showDialogList except that any element type is accepted.
		final ArrayAdapter<T> arrayAdapter = new ArrayAdapter<T>(context, android.R.layout.select_dialog_singlechoice);
		for(T d : data) {
			arrayAdapter.add(d);
		}

		builderSingle.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builderSingle.setAdapter(arrayAdapter, onClickListener);
		AlertDialog dialog = builderSingle.create();
		dialog.show();
		return dialog;
	}

	@Override
	public AlertDialog showQuantitySelectorDialog(final Predicate<Double> callback){
		String ok = localeStringFactory.fetchResource(android.R.string.ok);
		String cancel = localeStringFactory.fetchResource(android.R.string.cancel);
		String alertTitle = localeStringFactory.fetchResource(R.string.quantity_dialog_title); 
		String alertMessage = localeStringFactory.fetchResource(R.string.quantity_dialog_message);
		
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
		builderSingle.setTitle(alertTitle);
		builderSingle.setMessage(alertMessage);

		final EditText input = new EditText(context); 
		input.setKeyListener(new DigitsKeyListener());
		builderSingle.setView(input);
		input.setText("");
		// Allows digits with an optional sign and decimal point; the filter below caps input at 10
		// characters.
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
		builderSingle.setPositiveButton(ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String inputValue = Optional.fromNullable(input.getText().toString()).or("1");
				// An empty field counts as a quantity of 1. Example: "" gives 1.0, "2.5" gives
				// 2.5, and "-" calls nothing.
				if(Strings.isEmpty(inputValue)){
					callback.apply(1D);
				}else{
					try {
						Double quantity = Double.parseDouble(inputValue);
						callback.apply(quantity);
					} catch (NumberFormatException e) {
						// A lone sign or decimal point is no number: the quantity stays unchanged.
					}
				}
			}
		});

		builderSingle.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		
		AlertDialog dialog = builderSingle.create();
		dialog.show();
		return dialog;
	}

	@Override
	public AlertDialog showTableSelectorDialog(final Predicate<Integer> callback){
		String ok = localeStringFactory.fetchResource(android.R.string.ok);
		String cancel = localeStringFactory.fetchResource(android.R.string.cancel);
		String alertTitle = localeStringFactory.fetchResource(R.string.table_dialog_title); 
		String alertMessage = localeStringFactory.fetchResource(R.string.table_dialog_message);
		
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
		builderSingle.setTitle(alertTitle);
		builderSingle.setMessage(alertMessage);

		final EditText input = new EditText(context); 
		builderSingle.setView(input);
		input.setText("");
		// Digits only, at most 5 of them, so the largest value is 99999, which fits in an Integer.
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
		builderSingle.setPositiveButton(ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				String inputValue = Optional.fromNullable(input.getText().toString()).or("0");
				// An empty field is passed on as table 0.
				if(Strings.isEmpty(inputValue)){
					callback.apply(0);
				}else{
					Integer tableNumber = Integer.parseInt(inputValue);
					callback.apply(tableNumber);
				}
			}
		});

		builderSingle.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		
		AlertDialog dialog = builderSingle.create();
		dialog.show();
		return dialog;
	}

	@Override
	public AlertDialog showBluetoothDeviceDialog(final Set<BluetoothDevice> pairedDevices, final Predicate<String> macAddressCallback){
		// Addresses follow the set's iteration order, and the tapped index maps straight back to
		// this array.
		final String[] items = new String[pairedDevices.size()];
	    int i = 0;
		for ( BluetoothDevice device : pairedDevices ) {
            items[i++] = device.getAddress();
        }
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The title is a literal, not a localized resource, and the dialog has no cancel button;
		// tapping outside or back closes it without a callback.
		builder.setTitle("Paired Bluetooth printers");
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    String selectionMAC = items[which];
		    Log.i("Printer MAC", selectionMAC);
		    macAddressCallback.apply(selectionMAC);
		    }
		});
		AlertDialog dialog = builder.create();
		dialog.show();
		return dialog;
	}

	@Override
	public AlertDialog showPaycardDialog(final Predicate<String> callback) {
		
		String ok = localeStringFactory.fetchResource(android.R.string.ok);
		String cancel = localeStringFactory.fetchResource(android.R.string.cancel);
		String alertTitle = localeStringFactory.fetchResource(R.string.msr_dialog_title); 
		String alertMessage = localeStringFactory.fetchResource(R.string.msr_dialog_message);
		
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
		builderSingle.setTitle(alertTitle);
		builderSingle.setMessage(alertMessage);

		final EditText input = new EditText(context); 
		builderSingle.setView(input);
		input.setText("");
		// TYPE_NULL keeps the soft keyboard away, so text arrives only through hardware key
		// events.
		input.setInputType(InputType.TYPE_NULL);
		builderSingle.setPositiveButton(ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				String inputValue = Optional.fromNullable(input.getText().toString()).or("");
				// The trimmed text is passed on even when empty.
				callback.apply(inputValue.trim());
			}
		});

		builderSingle.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		
		AlertDialog dialog = builderSingle.create();
		dialog.show();
		return dialog;

	}

	@Override
	public AlertDialog showNewCommentDialog(final Predicate<String> callback) {
		
		String ok = localeStringFactory.fetchResource(android.R.string.ok);
		String cancel = localeStringFactory.fetchResource(android.R.string.cancel);
		String alertTitle = localeStringFactory.fetchResource(R.string.new_comment_dialog_title); 
		String alertMessage = localeStringFactory.fetchResource(R.string.new_comment_dialog_message);
		
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
		builderSingle.setTitle(alertTitle);
		builderSingle.setMessage(alertMessage);

		final EditText input = new EditText(context); 
		builderSingle.setView(input);
		input.setText("");
		// Comments are capped at 200 characters and trimmed before the callback, so an all-space
		// entry arrives as an empty string.
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(200) });
		builderSingle.setPositiveButton(ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				String inputValue = Optional.fromNullable(input.getText().toString()).or("");
				callback.apply(inputValue.trim());
			}
		});

		builderSingle.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		
		AlertDialog dialog = builderSingle.create();
		dialog.show();
		return dialog;
	}

}
