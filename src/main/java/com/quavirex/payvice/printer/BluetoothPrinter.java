package com.quavirex.payvice.printer;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;

/**
 * Receipt printing for one screen. The screen forwards its activity results: request 1 returns
 * the printer picked in {@link BluetoothActivity}, request 2 the answer to enabling Bluetooth.
 */
public class BluetoothPrinter implements PrinterService.Listener {

    public static final int REQUEST_CONNECT_DEVICE = 1;
    public static final int REQUEST_ENABLE_BT = 2;
    public static final int REQUEST_BLUETOOTH_PERMISSION = 3;

    private final Activity activity;
    private final BluetoothAdapter bluetoothAdapter;
    public final PrinterService mPrinterService = new PrinterService(this);
    /** Set while a printer is being picked or connected, so that one print starts one pick. */
    private boolean connecting;

    public BluetoothPrinter(Activity activity) {
        this.activity = activity;
        BluetoothManager manager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = manager == null ? null : manager.getAdapter();
    }

    /** Whether the link to the printer is open, so that text can be printed. */
    public boolean isBluetoothConnected() {
        return mPrinterService.getState() == PrinterService.STATE_CONNECTED;
    }

    /** Whether a printer is connected or on its way (being picked or connecting). */
    public boolean isPrinterConnected() {
        return connecting || mPrinterService.getState() != PrinterService.STATE_NONE;
    }

    public void connectPrinterStatus(boolean connecting) {
        this.connecting = connecting;
    }

    public void printContent(String content) {
        print(content.getBytes());
    }

    public void printImage(byte[] image) {
        print(image);
    }

    private void print(byte[] bytes) {
        try {
            mPrinterService.write(bytes);
        } catch (IOException e) {
            showSnackBar("Printing failed: " + e.getMessage());
        }
    }

    /** Takes the next step towards a connected printer: permission, enabling Bluetooth, picking. */
    public void startBluetooth() {
        if (bluetoothAdapter == null) {
            showSnackBar("Bluetooth is not available on this device");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, REQUEST_BLUETOOTH_PERMISSION);
        } else if (!bluetoothAdapter.isEnabled()) {
            bluetoothEnable();
        } else if (!isPrinterConnected()) {
            connectPrinterStatus(true);
            bluetoothConnect();
        }
    }

    /** Opens the printer picker; the address comes back to the screen as request 1. */
    public void bluetoothConnect() {
        activity.startActivityForResult(new Intent(activity, BluetoothActivity.class), REQUEST_CONNECT_DEVICE);
    }

    /** Asks the user to turn Bluetooth on; the answer comes back to the screen as request 2. */
    public void bluetoothEnable() {
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
    }

    public void connectPrinter(String address) {
        connecting = true;
        showSnackBar("Connecting to printer...");
        mPrinterService.connect(bluetoothAdapter.getRemoteDevice(address));
    }

    public void disConnecteBluetooth() {
        connecting = false;
        mPrinterService.stop();
    }

    public void showSnackBar(String message) {
        Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onConnected(BluetoothDevice device) {
        connecting = false;
        showSnackBar("Printer connected. Tap print again to print.");
    }

    @Override
    public void onConnectionFailed(BluetoothDevice device) {
        connecting = false;
        showSnackBar("Unable to connect to the printer");
    }
}
