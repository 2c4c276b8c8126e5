/*
 * Holds one Bluetooth socket to a printer, with state moving from NONE to CONNECTING to CONNECTED
 * and back to NONE on stop or on failure. connect runs the blocking socket connect on its own
 * thread and reports to the Listener on the main thread. write works only while CONNECTED, and
 * socket, out and the state changes are guarded by this object's monitor.
 */
package com.quavirex.payvice.printer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The RFCOMM (serial port) link to one receipt printer: connects on its own thread, writes the
 * bytes it is given, and closes the socket on stop().
 */
public class PrinterService {

    public interface Listener {
        void onConnected(BluetoothDevice device);

        void onConnectionFailed(BluetoothDevice device);
    }

    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    /** ESC @: resets the printer's mode before the first receipt. */
    private static final byte[] INIT = {0x1B, 0x40};

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Listener listener;
    /**
     * Volatile because getState is read from the main thread without taking the lock.
     */
    private volatile int state = STATE_NONE;
    private BluetoothSocket socket;
    private OutputStream out;

    public PrinterService(Listener listener) {
        this.listener = listener;
    }

    public int getState() {
        return state;
    }

    public synchronized void connect(final BluetoothDevice device) {
        // Closes any earlier link first, so a service holds at most one socket.
        stop();
        state = STATE_CONNECTING;
        new Thread(() -> {
            BluetoothSocket s = null;
            try {
                s = device.createRfcommSocketToServiceRecord(SPP_UUID);
                s.connect();
                OutputStream o = s.getOutputStream();
                // The reset is written before the state is published, so a failure here counts as
                // a failed connect.
                o.write(INIT);
                synchronized (PrinterService.this) {
                    if (state != STATE_CONNECTING) { // stopped while connecting
                        closeQuietly(s);
                        return;
                    }
                    socket = s;
                    out = o;
                    state = STATE_CONNECTED;
                }
                // Posted to the main looper because listeners show snackbars and touch views.
                mainHandler.post(() -> listener.onConnected(device));
            } catch (IOException | SecurityException e) {
                closeQuietly(s);
                state = STATE_NONE;
                mainHandler.post(() -> listener.onConnectionFailed(device));
            }
        }, "PrinterConnect").start();
    }

    /**
     * Synchronized with stop so out cannot be cleared in the middle of a write.
     */
    public synchronized void write(byte[] bytes) throws IOException {
        if (state != STATE_CONNECTED) {
            throw new IOException("Printer not connected");
        }
        try {
            out.write(bytes);
            out.flush();
        } catch (IOException e) {
            // A failed write drops the link, so the state returns to NONE and the next print has
            // to reconnect.
            stop();
            throw e;
        }
    }

    /**
     * Also works with nothing open, as closeQuietly skips a null socket.
     */
    public synchronized void stop() {
        closeQuietly(socket);
        socket = null;
        out = null;
        state = STATE_NONE;
    }

    private static void closeQuietly(BluetoothSocket s) {
        try {
            if (s != null) {
                s.close();
            }
        } catch (IOException ignored) {
        }
    }
}
