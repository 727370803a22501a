/*
 * STAND-IN: not the printer vendor's library. A plain replacement for the mobile printer's
 * magnetic card reader, with only the members the app calls. It lists the devices paired with the
 * Bluetooth adapter and records the connection; a card swipe, which is the device's own act, is
 * made with swipeCard and reaches the handler as the device would send it.
 */
package com.zebra.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class MobilePrinter {

    /** Handler message: the paired devices were found; obj holds them, or null for none. */
    public static final int MESSAGE_BLUETOOTH_DEVICE_SET = 7;
    /** Handler message: the printer answered; arg1 names the process. */
    public static final int MESSAGE_READ = 2;
    /** Process of a message that carries the tracks of a swiped card. */
    public static final int PROCESS_MSR_TRACK = 23;

    private static final CopyOnWriteArrayList<MobilePrinter> CONNECTED = new CopyOnWriteArrayList<MobilePrinter>();

    private final Handler handler;

    public MobilePrinter(Context context, Handler handler, Looper looper) {
        this.handler = handler;
    }

    public void findBluetoothPrinters() {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        final Set<BluetoothDevice> devices = adapter == null ? null : adapter.getBondedDevices();
        final Object found = devices == null || devices.isEmpty() ? null : devices;
        handler.obtainMessage(MESSAGE_BLUETOOTH_DEVICE_SET, found).sendToTarget();
    }

    public void connect(String address) {
        CONNECTED.addIfAbsent(this);
    }

    public void disconnect() {
        CONNECTED.remove(this);
    }

    /**
     * A card is swiped through the reader of every connected printer: each sends its handler the
     * three tracks.
     */
    public static void swipeCard(byte[] track1, byte[] track2, byte[] track3) {
        for (MobilePrinter printer : CONNECTED) {
            final Message message = printer.handler.obtainMessage(MESSAGE_READ, PROCESS_MSR_TRACK, 0);
            final Bundle bundle = new Bundle();
            bundle.putByteArray("msr_track1", track1);
            bundle.putByteArray("msr_track2", track2);
            bundle.putByteArray("msr_track3", track3);
            message.setData(bundle);
            message.sendToTarget();
        }
    }
}
