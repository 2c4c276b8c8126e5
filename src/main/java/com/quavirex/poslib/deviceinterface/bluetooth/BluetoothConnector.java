/*
 * Opens RFCOMM connections to a Bluetooth device through one process-wide connector that holds at
 * most one socket at a time. connectToBluetoothDevice closes any previous socket and tries the
 * standard serial-port service record; if that fails, it tries a socket on channel 1 obtained by
 * reflection, and it records whether the result is connected. Connect, disconnect and the
 * connected flag share one lock, while getBtSocket returns the latest socket without taking it.
 */
package com.quavirex.poslib.deviceinterface.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

public class BluetoothConnector {

    private BluetoothAdapter bluetoothAdapter;
    //well known SPP Blue tooth id
    public static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private BluetoothSocket btSocket;

    private static BluetoothConnector singleConnectorInstance;
    private boolean isConnected;

    /**
     * Creates the instance on first use. On a device without Bluetooth the constructor throws, the
     * field stays null, and every later call throws again.
     */
    public static synchronized BluetoothConnector getInstance() {
        if (singleConnectorInstance == null) {
            singleConnectorInstance = new BluetoothConnector();
        }
        return singleConnectorInstance;
    }

    private BluetoothConnector() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            throw new RuntimeException("Device is not bluetooth-enabled");
        }
    }

    /**
     * Connects to a bluetooth device and returns the socket for read and write operations
     * @param btDevice The device to connect to
     * @return The socket or null if unable to connect
     */
    public synchronized BluetoothSocket connectToBluetoothDevice(BluetoothDevice btDevice) {
        // Discovery is cancelled first because a running scan slows down connecting.
        bluetoothAdapter.cancelDiscovery();
        // Any earlier socket is closed first, so only one connection is held and a socket returned
        // by an earlier call is now closed.
        closeSocket();
        try {
            try {
                btSocket = btDevice.createRfcommSocketToServiceRecord(MY_UUID);
                btSocket.connect();
            } catch (IOException e) {
                // Fall back to the hidden createRfcommSocket method on channel 1
                closeSocket();
                Class<?> clazz = btDevice.getClass();
                Class<?>[] paramTypes = new Class<?>[]{Integer.TYPE};
                Method m = clazz.getMethod("createRfcommSocket", paramTypes);
                Object[] params = new Object[]{Integer.valueOf(1)};
                btSocket = (BluetoothSocket) m.invoke(btDevice, params);
                btSocket.connect();
            }
            isConnected = btSocket.isConnected();
            return btSocket;
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException | IOException e) {
            isConnected = false;
            return null;
        }
    }

    private void closeSocket() {
        if (btSocket != null) {
            try {
                btSocket.close();
            } catch (IOException ignored) {
            }
            btSocket = null;
        }
    }

    /**
     * Initiates the process of disconnecting the device
     */
    public synchronized void disconnectBluetoothDevice() {
        // The socket is closed but the field keeps it, so getBtSocket returns the closed socket
        // until the next connect.
        isConnected = false;
        try {
            if (btSocket != null) {
                btSocket.close();
            }
        } catch (IOException e) {
        }
    }

    public BluetoothSocket getBtSocket() {
        return btSocket;
    }

    public synchronized boolean isConnected() {
        return isConnected;
    }
}
