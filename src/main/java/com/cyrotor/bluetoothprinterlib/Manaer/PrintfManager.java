/*
 * Holds one shared Bluetooth socket to a paired printer and turns text into bytes written to it.
 * defaultConnection opens the socket and stores its stream. printText, printTwoColumn,
 * printTabSpace and printfWrap all end in write, which needs that stream and drops the link on a
 * write error. So defaultConnection must succeed first, and again after any failure.
 */
package com.cyrotor.bluetoothprinterlib.Manaer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Prints ESC/POS text on a 58 mm Bluetooth receipt printer (32 characters a line) over an
 * RFCOMM serial-port socket. Connecting and printing block: call them off the main thread.
 */
public class PrintfManager {

    /** Serial Port Profile, the service receipt printers offer. */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final int LINE_WIDTH = 32;

    private static final byte[] INIT = {0x1B, 0x40};
    private static final byte LF = 0x0A;

    private static PrintfManager instance;

    private final Context context;
    private BluetoothSocket socket;
    /**
     * Non-null only while this class counts the printer as connected; close clears it together
     * with socket.
     */
    private OutputStream out;

    private PrintfManager(Context context) {
        this.context = context;
    }

    /**
     * Keeps the application context so the singleton does not hold an Activity; context arguments
     * after the first call are ignored.
     */
    public static synchronized PrintfManager getInstance(Context context) {
        if (instance == null) {
            instance = new PrintfManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Connects to the default printer, the first paired device of the imaging (printer) class,
     * and resets it. Returns whether the printer is connected.
     */
    public synchronized boolean defaultConnection() {
        if (out != null) {
            return true;
        }
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return false;
        }
        // Only bonded devices are tried; if one imaging device fails to connect, close clears the
        // half-open socket and the loop moves on to the next.
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            BluetoothClass bluetoothClass = device.getBluetoothClass();
            if (bluetoothClass != null && bluetoothClass.getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING) {
                try {
                    socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    socket.connect();
                    out = socket.getOutputStream();
                    out.write(INIT);
                    return true;
                } catch (IOException e) {
                    close();
                }
            }
        }
        return false;
    }

    /**
     * Encodes with the platform default charset; null prints nothing but still throws when not
     * connected.
     */
    public void printText(String text) throws IOException {
        write((text == null ? "" : text).getBytes());
    }

    /** Left text at the start of the line and right text against its end, then a line feed. */
    public void printTwoColumn(String left, String right) throws IOException {
        left = left == null ? "" : left;
        right = right == null ? "" : right;
        // Example: "Total" (5) and "N1,500.00" (9) give gap 18, so the line fills exactly 32
        // characters.
        int gap = LINE_WIDTH - left.length() - right.length();
        // No room for one space, so left goes on its own line and right is pushed to the end of
        // the next. A 25-character left with a 9-character right gives gap -2: left prints, then
        // 23 spaces and right.
        if (gap < 1) {
            printText(left);
            printfWrap();
            gap = Math.max(0, LINE_WIDTH - right.length());
            left = "";
        }
        printText(left + spaces(gap) + right);
        printfWrap();
    }

    public void printTabSpace(int length) throws IOException {
        printText(spaces(length));
    }

    public void printfWrap() throws IOException {
        printfWrap(1);
    }

    public void printfWrap(int lineNum) throws IOException {
        byte[] feed = new byte[Math.max(0, lineNum)];
        Arrays.fill(feed, LF);
        write(feed);
    }

    private static String spaces(int length) {
        char[] chars = new char[Math.max(0, length)];
        Arrays.fill(chars, ' ');
        return new String(chars);
    }

    private synchronized void write(byte[] bytes) throws IOException {
        if (out == null) {
            throw new IOException("Printer not connected");
        }
        try {
            out.write(bytes);
            out.flush();
        } catch (IOException e) {
            close();
            throw e;
        }
    }

    /**
     * Runs only under the instance lock, from defaultConnection and write; a failing socket close
     * is ignored because both fields are reset anyway.
     */
    private void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
        socket = null;
        out = null;
    }
}
