/*
 * Adapts the Newland Bluetooth terminal to the library's BluetoothMposDevice contract.
 * beginEMVTransaction converts cent amounts to decimals and hands the work to a new
 * NewLandTransactionHandler. When the EMV kernel needs online authorization, the inner callback
 * stores the EmvTransController and passes the card to the app's EmvCallback.
 * executeEmvOnlineResponse later feeds the host reply back through that stored controller.
 * Printing and scanning are not backed by hardware: print reports NO_PRINTER_FOUND after a delay,
 * and startScan throws.
 */
package com.quavirex.newland;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;
import android.util.Log;

import com.quavirex.poslib.commons.emv.EmvCard;
import com.quavirex.poslib.commons.emv.EmvTransactionType;
import com.quavirex.poslib.deviceinterface.DeviceState;
import com.quavirex.poslib.deviceinterface.EmvCardReader;
import com.quavirex.poslib.deviceinterface.OcrScanner;
import com.quavirex.poslib.deviceinterface.Printer;
import com.quavirex.poslib.deviceinterface.bluetooth.BluetoothMposDevice;
import com.quavirex.poslib.deviceinterface.printer.Printable;
import com.quavirex.poslib.deviceinterface.printer.PrinterState;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.util.ISOUtils;

import java.util.Arrays;
import java.util.List;

public class NewlandDevice extends BluetoothMposDevice {
    /**
     * Package-private because the device manager passes it as the Context for driver connection.
     */
    Activity activity;
    /**
     * Static, so the keys are shared by every instance; any constructor or loadKeys call replaces
     * them for all instances.
     */
    static String mainKeys = "";
    static String pinKeys = "";
    private EmvCardReader.EmvCallback emvCallback;
    private NewLandTransactionHandler handler;
    /**
     * Stored by performOnlineProcessing and dereferenced by executeEmvOnlineResponse. That method
     * can therefore only run after an online-processing request has arrived.
     */
    private EmvTransController currentTransController;
    private String hostResponseCode;
    private String issuerAuthData;
    private String issuerScript71;
    private String issuerScript72;

    public NewlandDevice(Activity context) {
        super(context);
        activity = context;
    }

    /**
     * Overwrites the static key strings, so they also change for instances created earlier.
     */
    public NewlandDevice(Activity context, String mainKeys, String pinKeys) {
        super(context);
        activity = context;
        NewlandDevice.mainKeys = mainKeys;
        NewlandDevice.pinKeys = pinKeys;

        // Logs only whether each key is non-empty, never the key itself.
        Log.d("newlanddevice", "loadKeys: main key set: " + !TextUtils.isEmpty(NewlandDevice.mainKeys) + ", pin key set: " + !TextUtils.isEmpty(NewlandDevice.pinKeys));

    }

    public static void loadKeys(String mainKeys, String pinKeys) {
        NewlandDevice.mainKeys = mainKeys;
        NewlandDevice.pinKeys = pinKeys;

        Log.d("newlanddevice", "loadKeys: main key set: " + !TextUtils.isEmpty(NewlandDevice.mainKeys) + ", pin key set: " + !TextUtils.isEmpty(NewlandDevice.pinKeys));

    }

    /**
     * The response code is always set. Each optional field is hex-decoded and attached only when
     * non-empty, so null or "" leaves that field out. For example, issuerAuthData "0A0B" becomes
     * the bytes {0x0A, 0x0B}.
     */
    @Override
    public void executeEmvOnlineResponse(String responseCode, String issuerAuthData, String issuerScript71, String issuerScript72) {
        SecondIssuanceRequest request = new SecondIssuanceRequest();
        request.setAuthorisationResponseCode(responseCode);
        if (!TextUtils.isEmpty(issuerAuthData)) {
            request.setIssuerAuthenticationData(ISOUtils.hex2byte(issuerAuthData));
        }
        if (!TextUtils.isEmpty(issuerScript71)) {
            request.setIssuerScriptTemplate1(ISOUtils.hex2byte(issuerScript71));
        }
        if (!TextUtils.isEmpty(issuerScript72)) {
            request.setIssuerScriptTemplate2(ISOUtils.hex2byte(issuerScript72));
        }

        // Returns the host reply to the same controller that asked for online processing.
        currentTransController.secondIssuance(request);
    }

    @Override
    public void beginEMVTransaction(BluetoothDevice selectedDevice, long amount, long additionalAmount, EmvTransactionType emvTransactionType, EmvCardReader.EmvCallback callback) {
        // The callback is stored before the null check, so the FAILED status below can reach the
        // app.
        emvCallback = callback;

        if (selectedDevice != null) {

            Log.d("values", "beginEMVTransaction: "+amount+" "+additionalAmount);

            Log.d("beginemv", "beginEMVTransaction: main key set: " + !TextUtils.isEmpty(mainKeys) + ", pin key set: " + !TextUtils.isEmpty(pinKeys));

            // Cents become decimal major units, for example 1250 and 0 become 12.5 and 0.0. A new
            // handler is made for each transaction, but it drives the singleton manager.
            handler = new NewLandTransactionHandler((double) amount / 100.0, (double) additionalAmount / 100.0, new NewLandEmvControllerListener(this, newlandCallback));

            Log.d("beginemv", "beginEMVTransaction: main key set: " + !TextUtils.isEmpty(mainKeys) + ", pin key set: " + !TextUtils.isEmpty(pinKeys));

            Log.d("beginemv", "beginEMVTransaction: main key set: " + !TextUtils.isEmpty(mainKeys) + ", pin key set: " + !TextUtils.isEmpty(pinKeys));

            handler.processsCardTransaction(selectedDevice);
        } else {
            // With no device, the app only gets a FAILED status; nothing is thrown.
            notifyStatus(DeviceState.FAILED, "No device selected");
        }
    }

    @Override
    public PrinterState getPrinterStatus() {
        return PrinterState.NO_PRINTER_FOUND;
    }

    /**
     * Called by the handler and the device manager. Messages are dropped if beginEMVTransaction
     * has not yet registered a callback.
     */
    void notifyStatus(DeviceState state, String message) {
        if (emvCallback != null)
            emvCallback.onNotifyEmvStatus(new EmvCardReader.Status(state, message));
    }

    @Override
    public void print(final List<Printable> printable, final Printer.PrinterCallback callback) {
        // Runs on its own thread so the caller is not blocked. After about one second it always
        // reports NO_PRINTER_FOUND, even if the sleep is interrupted.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (callback != null)
                    callback.onNotifyPrinterStatus(PrinterState.NO_PRINTER_FOUND);
            }
        }).start();
    }

    @Override
    public List<String> allowedDevices() {
        return Arrays.asList("Newland", "C-ME30S");
    }

    @Override
    public void startScan(boolean front, boolean back, OcrScanner.ScannerCallback callback) {
        // OCR scanning is unsupported, so this throws on every call.
        throw new RuntimeException("Feature not supported");
    }

    @Override
    public void stopScan() {
    }

    /**
     * Bridges the EMV controller listener's events back into this device.
     */
    private NewLandEmvControllerListener.CallBack newlandCallback = new NewLandEmvControllerListener.CallBack() {
        @Override
        public void performOnlineProcessing(EmvCard emvCard, EmvTransController controller) {
            // The status is sent first, then the controller is stored before the app is asked for
            // the online result, so executeEmvOnlineResponse can use it.
            notifyStatus(DeviceState.AWAITING_ONLINE_RESPONSE, "Authorizing");

            currentTransController = controller;
            if (emvCallback != null)
                emvCallback.onRequestOnlineProcessing(emvCard);
        }

        @Override
        public void onProcessingError(RuntimeException runtimeException) {
            runtimeException.printStackTrace();
            // After reporting FAILED, the connection is destroyed, which sets the manager to
            // DISCONNCECTED. The next processsCardTransaction will then reconnect instead of
            // reusing the connection.
            notifyStatus(DeviceState.FAILED, runtimeException.getLocalizedMessage());
            if (handler != null && handler.deviceManager != null) {
                handler.deviceManager.destroy();
            }
        }
    };
}
