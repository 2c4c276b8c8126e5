/*
 * Wraps the OCR scanner as a Flowable of raw barcode bytes. scan starts the scanner with
 * scannerCallback and returns data, and the callback feeds the emitter captured by the latest
 * subscription. Nothing is delivered before the first subscription.
 */
package com.quavirex.poslib.deviceinterface.interactors;

import com.quavirex.poslib.deviceinterface.OcrScanner;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Emitter;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

public class ScannerInteractor {

    private static final ScannerInteractor ourInstance = new ScannerInteractor();
    private OcrScanner scanner;
    private Flowable<byte[]> data;
    private Emitter<byte[]> barcodeEmitter;

    private ScannerInteractor() {
        data = Flowable.create(new FlowableOnSubscribe<byte[]>() {
            @Override
            public void subscribe(FlowableEmitter<byte[]> emitter) throws Exception {
                barcodeEmitter = emitter;
            }
        }, BackpressureStrategy.BUFFER);
    }

    public static ScannerInteractor getInstance(OcrScanner scanner) {
        ourInstance.scanner = scanner;
        return ourInstance;
    }

    public Flowable<byte[]> scan( boolean oneBarcode, boolean lightOn) {
        scanner.startScan( oneBarcode, lightOn, scannerCallback);

        return data;
    }

    public void stopScan() {
        // Stops the device only; data is not completed, so subscribers stay subscribed until they
        // dispose.
        scanner.stopScan();
    }

    private OcrScanner.ScannerCallback scannerCallback = new OcrScanner.ScannerCallback() {
        @Override
        public void onBarcodeScanned(int errorCode, byte[] barcodeRaw) {
            if (barcodeEmitter == null) return;
            // A zero code emits the bytes. Any other code ends the stream with an error, e.g. code
            // 3 gives "Scan failed. Error code: 3", and after that the terminated emitter ignores
            // later scans.
            if (errorCode ==0) {
                barcodeEmitter.onNext(barcodeRaw);
            } else {
                barcodeEmitter.onError(new RuntimeException("Scan failed. Error code: "+ errorCode));
            }
        }
    };
}
