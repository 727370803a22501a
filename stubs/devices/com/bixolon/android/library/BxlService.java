/*
 * STAND-IN: not the printer vendor's library. A plain replacement for the Bluetooth receipt
 * printer, with only the members the app calls, so that the app's printing path runs without the
 * device. What it prints is appended to the file named by the system property
 * "bxl.printer.output", or written to standard output when the property is not set.
 */
package com.bixolon.android.library;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

public class BxlService {

    public static final String OUTPUT_PROPERTY = "bxl.printer.output";

    private static final int OK = 0;
    private static final int NOT_CONNECTED = 1;
    private static final int WRITE_FAILED = 2;

    private boolean connected;

    public void SetBluetoothInterface(boolean autoConnect, int retries, byte[] pinCode, String deviceName) {
    }

    public int Connect() {
        connected = true;
        return OK;
    }

    public int ReConnect() {
        return GetStatus();
    }

    public void Disconnect(int timeoutMillis) {
        connected = false;
    }

    public int GetStatus() {
        return connected ? OK : NOT_CONNECTED;
    }

    /**
     * Prints the text; the alignment, attribute and size arguments are ignored.
     */
    public int PrintText(String text, int alignment, int attribute, int textSize) {
        if (!connected) {
            return NOT_CONNECTED;
        }
        final String path = System.getProperty(OUTPUT_PROPERTY);
        try {
            final OutputStream out = path == null ? null : new FileOutputStream(path, true);
            final PrintStream printStream = out == null ? System.out : new PrintStream(out, true, "UTF-8");
            printStream.print(text);
            printStream.print("\n");
            printStream.flush();
            if (out != null) {
                out.close();
            }
            return OK;
        } catch (IOException e) {
            return WRITE_FAILED;
        }
    }

    /**
     * The card reader of this printer is not modelled: no track is ever read.
     */
    public int MsrReady() {
        return GetStatus();
    }

    public int MsrGetData() {
        return GetStatus();
    }

    public byte[] MsrTrack1() {
        return new byte[0];
    }

    public byte[] MsrTrack2() {
        return new byte[0];
    }

    public byte[] MsrTrack3() {
        return new byte[0];
    }
}
