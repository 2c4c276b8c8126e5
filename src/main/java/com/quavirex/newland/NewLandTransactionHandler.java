/*
 * Runs one card transaction for a given amount on the shared Newland device manager, always on a
 * new background thread. If the manager is not connected, it first initializes the manager with
 * the ME3x driver, the Bluetooth address of the chosen device and a close listener, then connects
 * and starts the card read. If the manager is already connected, it starts the card read on the
 * existing connection. Errors are passed to the callback's onProcessingError, and runtime errors
 * also show "Transaction cancelled" on the terminal.
 */
package com.quavirex.newland;

import android.bluetooth.BluetoothDevice;

import com.quavirex.poslib.deviceinterface.DeviceState;
import com.newland.me.DeviceManager;
import com.newland.mtype.module.common.cardreader.CardRule;
import com.newland.mtype.module.common.cardreader.OpenCardType;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class NewLandTransactionHandler {
    /**
     * Package-private so NewlandDevice can destroy the connection on error. Every handler gets the
     * same singleton, so all of them share one connection and its state.
     */
    NewlandDeviceManager deviceManager = NewlandDeviceManager.getInstance();
    /**
     * Amounts are in major units: NewlandDevice divides cent values by 100, so 1250 arrives here
     * as 12.5.
     */
    private double amount;
    private double additionalAmount;
    private NewLandEmvControllerListener emvControllerListener;

    public NewLandTransactionHandler(double amount, double additionalAmount, NewLandEmvControllerListener emvControllerListener) {
        this.amount = amount;
        this.additionalAmount = additionalAmount;
        this.emvControllerListener = emvControllerListener;
    }

    public void processsCardTransaction(final BluetoothDevice device) {

        // Built once, before choosing a branch, so both the reconnect path and the direct path use
        // the same parameters.
        final NewlandDeviceManager.NewLandTransactionParams params = buildParams();

        if (deviceManager.getDeviceConnState() != DeviceManager.DeviceConnState.CONNECTED) {
            // Posted on the calling thread, so the app sees this status before the background
            // connect begins.
            emvControllerListener.newlandDevice.notifyStatus(DeviceState.PROCESSING, "Connecting to " + device.getName());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // init must come before connectAndStartTransaction, because connect uses
                        // the driver, connection params and close listener that init stores. The
                        // listener is an inner-class instance bound to the singleton.
                        deviceManager.init(emvControllerListener.newlandDevice, NewlandDeviceManager.ME3X_DRIVER, new BlueToothV100ConnParams(device.getAddress()), deviceManager.new MyDeviceEventListener());
                        deviceManager.connectAndStartTransaction(params);
                    } catch (RuntimeException e) {
                        deviceManager.showMessage("Transaction cancelled", 3);
                        emvControllerListener.callBack.onProcessingError(e);
                    } catch (TimeoutException e) {
                        // Only raised by connectAndStartTransaction for device code -100. The
                        // timeout text is rewrapped as a RuntimeException to fit the callback.
                        emvControllerListener.callBack.onProcessingError(new RuntimeException(e.getMessage()));
                    } catch (Exception e) {
                        // Any other checked exception, such as one from the driver's connect, is
                        // reported with a generic message and the original is dropped.
                        emvControllerListener.callBack.onProcessingError(new RuntimeException("Unable to connect to " + device.getName()));
                    }
                }
            }).start();


        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Reuses the open connection and waits up to 2 minutes for a card. Only
                        // RuntimeException is caught, because startCardTransaction declares no
                        // checked exceptions.
                        deviceManager.startCardTransaction(params, CardRule.ALLOW_LOWER, 2, TimeUnit.MINUTES);
                    } catch (RuntimeException e) {
                        deviceManager.showMessage("Transaction cancelled", 3);
                        emvControllerListener.callBack.onProcessingError(e);
                    }
                }
            }).start();
        }

    }


    private NewlandDeviceManager.NewLandTransactionParams buildParams() {
        NewlandDeviceManager.NewLandTransactionParams params = new NewlandDeviceManager.NewLandTransactionParams();
        params.additionalAmount = additionalAmount;
        params.amount = amount;
        params.transferListener = emvControllerListener;
        params.addOpenCardType(OpenCardType.ICCARD);
        // Chip and NCCARD types are added explicitly; these are the same two types getOpenCardType
        // returns when the list is empty.
        params.addOpenCardType(OpenCardType.NCCARD);

        return params;
    }
}
