/*
 * Android Handler that owns a MobilePrinter, receives its messages and routes them. A
 * paired-device message opens a device chooser that connects to the chosen address. A read message
 * with track data goes to the configured MsrMessageHandler. create must run before
 * findBluetoothPrinters, and destroy disconnects the printer. Messages are handled on the Looper
 * thread this Handler was bound to when it was constructed.
 */
package hr.taltalix.post.androidclient.util.print.msr;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.common.base.Predicate;
import com.zebra.printer.MobilePrinter;

import hr.taltalix.post.androidclient.util.UserFeedback;

import java.util.Set;

import javax.inject.Inject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class InfoMsrHandler extends Handler {

    protected final Log logger = LogFactory.getLog(getClass());

    /**
     * Null until create, which passes this Handler to MobilePrinter so its messages arrive in
     * handleMessage.
     */
    private MobilePrinter mobilePrinter;

    /**
     * Without one, track reads only raise an alert.
     */
    private MsrMessageHandler msrMessageHandler;

    private final Context context;
    private final UserFeedback userFeedback;

    @Inject
    public InfoMsrHandler(Context context, UserFeedback userFeedback) {
        this.context = context;
        this.userFeedback = userFeedback;
    }

    public void setMsrMessageHandler(MsrMessageHandler msrMessageHandler) {
        this.msrMessageHandler = msrMessageHandler;
    }

    public void create() {
        mobilePrinter = new MobilePrinter(context, this, null);
    }

    public void destroy() {
        // Does nothing if create never ran.
        if (mobilePrinter != null) {
            mobilePrinter.disconnect();
        }
    }

    public void findBluetoothPrinters() {
        if (mobilePrinter == null) {
            // Reached only when create has not run.
            userFeedback.alert("Mobile printer not connected.");
        } else {
            mobilePrinter.findBluetoothPrinters();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        logger.info("Message - " + msg.what);
        // Message kinds other than the two below are only logged.
        switch (msg.what) {
            case MobilePrinter.MESSAGE_BLUETOOTH_DEVICE_SET:
                // msg.obj carries the set of paired devices; null means none, and the user only
                // gets an alert.
                if (msg.obj == null) {
                    userFeedback.alert("No paired device");
                } else {
                    @SuppressWarnings("unchecked")
                    Set<BluetoothDevice> pairedDevices = (Set<BluetoothDevice>) msg.obj;
                    // The predicate receives the address the user picked, connects to it and
                    // always returns true; the toast shows right after connect is called.
                    userFeedback.showBluetoothDeviceDialog(pairedDevices, new Predicate<String>() {
                        @Override
                        public boolean apply(String macAddress) {
                            mobilePrinter.connect(macAddress);
                            userFeedback.shortToast("Connected.");
                            return true;
                        }
                    });
                }
                break;
            // arg1 holds the process type
            case MobilePrinter.MESSAGE_READ:
                // Only track reads are acted on; two other process codes are only logged, and any
                // other code is ignored.
                switch (msg.arg1) {
                    case MobilePrinter.PROCESS_MSR_TRACK:
                        logger.info("PROCESS_MSR_TRACK");
                        if (msrMessageHandler == null) {
                            userFeedback.alert("Message handler NULL!");
                        } else {
                            msrMessageHandler.showMsrData(msg);
                        }
                        break;
                    case 24:
                        logger.info("PROCESS_GET_MSR_MODE");
                        break;
                    case 26:
                        logger.info("PROCESS_GET_MSR_ENCRYPTION");
                        break;
                }
                break;
        }
    }
}
