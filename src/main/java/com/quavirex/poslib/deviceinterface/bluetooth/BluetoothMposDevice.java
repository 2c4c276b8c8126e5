/*
 * Base for card-reader devices reached over Bluetooth; it remembers which reader to use in the
 * default shared preferences, so the choice survives an app restart. The constructor reloads a
 * stored address. startEmvTransaction then uses that device directly, or, when none is known,
 * shows BTSelectorDialog filtered by the subclass's allowedDevices(), saves the chosen device and
 * starts the transaction with it. Subclasses supply the actual EMV flow through
 * beginEMVTransaction.
 */
package com.quavirex.poslib.deviceinterface.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.Nullable;

import com.quavirex.poslib.commons.emv.EmvTransactionType;
import com.quavirex.poslib.deviceinterface.Device;
import com.quavirex.poslib.deviceinterface.DeviceState;
import com.quavirex.poslib.deviceinterface.EmvCardReader;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public abstract class BluetoothMposDevice implements Device {
    public static final String ATTACHED_BLUETOOTH_DEVICE = "attached+bluetooth_device";
    public static final String ATTACHED_BLUETOOTH_DEVICE_NAME = "attached+bluetooth_device_name";
    private SharedPreferences preferences;
    private BluetoothDevice bluetoothDevice;

    private Activity activity;

    /**
     * Called with the remembered or just-selected device. The callback receives status updates,
     * including the FAILED status this class sends when selection fails.
     */
    protected abstract void beginEMVTransaction(@Nullable BluetoothDevice device, long amount, long additionalAmount, EmvTransactionType emvTransactionType, EmvCardReader.EmvCallback callback);

    public BluetoothMposDevice(Activity activity) {
        this.activity = activity;
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        loadAttachedBluetoothDevice();
    }

    @Override
    public void startEmvTransaction(final long amount, final long additionalAmount, final EmvTransactionType emvTransactionType, final EmvCardReader.EmvCallback callback) {

        if (bluetoothDevice != null) {
            beginEMVTransaction(bluetoothDevice, amount, additionalAmount, emvTransactionType, callback);
        } else {
            BTSelectorDialog btSelectorDialog = new BTSelectorDialog();
            btSelectorDialog.setAllowedDeviceNames(allowedDevices());
            // The subscription is made before the dialog is shown, so the emitter is in place
            // before any tap. subscribeOn only moves the storing of the emitter to an io thread;
            // the consumers run on the thread that emits, which is the dialog's click handler.
            btSelectorDialog.getBluetoothDevice().subscribeOn(Schedulers.io())
                    .subscribe(
                            new Consumer<BluetoothDevice>() {
                                @Override
                                public void accept(BluetoothDevice bluetoothDevice) throws Exception {
                                    setBluetoothDevice(bluetoothDevice);
                                    beginEMVTransaction(bluetoothDevice, amount, additionalAmount, emvTransactionType, callback);
                                }
                            },
                            new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    // Pressing cancel in the dialog leads here. The callback gets
                                    // FAILED with the error's message, and the in-memory device is
                                    // cleared while any stored preference is left unchanged.
                                    callback.onNotifyEmvStatus(new EmvCardReader.Status(DeviceState.FAILED, throwable.getLocalizedMessage()));
                                    bluetoothDevice = null;
                                }
                            }
                    );
            btSelectorDialog.show(activity.getFragmentManager(), btSelectorDialog.getClass().getSimpleName());
        }
    }

    public abstract List<String> allowedDevices();

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        // A null device is ignored; removeAttachedBluetoothDevice is the way to forget the current
        // one.
        if (bluetoothDevice != null) {
            this.bluetoothDevice = bluetoothDevice;
            saveAttachedBluetoothDevice();
        }
    }

    public void loadAttachedBluetoothDevice() {
        if (preferences.contains(ATTACHED_BLUETOOTH_DEVICE)) {
            // The default "---------" marks a missing value and is rejected, as is any string that
            // checkBluetoothAddress does not accept as an address such as "00:11:22:AA:BB:CC".
            // getRemoteDevice only builds the object from the address and does not connect.
            String address = preferences.getString(ATTACHED_BLUETOOTH_DEVICE, "---------");
            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            if (!address.equals("---------") && BluetoothAdapter.checkBluetoothAddress(address)) {
                bluetoothDevice = btAdapter.getRemoteDevice(address);
            }
        }
    }

    /**
     * Clears both stored keys and the field, so the next transaction shows the selector again.
     */
    public void removeAttachedBluetoothDevice() {
        preferences.edit()
                .remove(ATTACHED_BLUETOOTH_DEVICE)
                .remove(ATTACHED_BLUETOOTH_DEVICE_NAME).apply();
        bluetoothDevice = null;
    }

    public void saveAttachedBluetoothDevice() {
        if (bluetoothDevice != null) {
            // The name is stored next to the address, but loadAttachedBluetoothDevice reads back
            // only the address.
            preferences.edit()
                    .putString(ATTACHED_BLUETOOTH_DEVICE, bluetoothDevice.getAddress())
                    .putString(ATTACHED_BLUETOOTH_DEVICE_NAME, bluetoothDevice.getName())
                    .apply();
        }
    }
}
