package com.quavirex.poslib.deviceinterface;

/**
 * A barcode scanner (front or back camera).
 */
public interface OcrScanner {

    void startScan(boolean front, boolean back, ScannerCallback callback);

    void stopScan();

    interface ScannerCallback {
        /** errorCode 0 means raw holds the scanned data. */
        void onBarcodeScanned(int errorCode, byte[] raw);
    }
}
