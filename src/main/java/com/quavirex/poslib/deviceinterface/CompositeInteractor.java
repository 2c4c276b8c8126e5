/*
 * Gathers the EMV, printer and scanner interactors behind one process-wide object, so callers
 * reach all three through a single reference. Every public operation forwards to the matching
 * interactor, so its results, threading and errors are those of that interactor. getInstance must
 * run before any operation, because the three interactor fields stay null until it does.
 */
package com.quavirex.poslib.deviceinterface;

import com.quavirex.poslib.commons.emv.EmvCard;
import com.quavirex.poslib.commons.emv.EmvTransactionType;
import com.quavirex.poslib.deviceinterface.interactors.EmvInteractor;
import com.quavirex.poslib.deviceinterface.interactors.PrinterInteractor;
import com.quavirex.poslib.deviceinterface.interactors.ScannerInteractor;
import com.quavirex.poslib.deviceinterface.printer.Printable;
import com.quavirex.poslib.deviceinterface.printer.PrinterState;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

public class CompositeInteractor {
    /**
     * Created when the class loads; the private constructor leaves all three interactor fields
     * null.
     */
    private static final CompositeInteractor ourInstance = new CompositeInteractor();
    private EmvInteractor emvInteractor;
    private PrinterInteractor printerInteractor;
    private ScannerInteractor scannerInteractor;

    /**
     * Each call rebinds all three interactors for the given device on the one shared instance, so
     * the device passed most recently applies to every holder of the reference.
     */
    public static CompositeInteractor getInstance(Device device) {
        ourInstance.emvInteractor = EmvInteractor.getInstance(device);
        ourInstance.printerInteractor = PrinterInteractor.getInstance(device);
        ourInstance.scannerInteractor = ScannerInteractor.getInstance(device);
        return ourInstance;
    }

    private CompositeInteractor() {
    }

    public Single<EmvCard> startEmvTransaction(long amount, long additionalAmount, EmvTransactionType transactionType) {
        return emvInteractor.startEmvTransaction(amount, additionalAmount, transactionType);
    }

    public Flowable<PrinterState> print(List<Printable> printerList) {
        return printerInteractor.print(printerList);
    }

    public Flowable<EmvCardReader.Status> observeStatus() {
        return emvInteractor.observeStatus();
    }

    /**
     * Passes the host's authorization result to the same EMV interactor that startEmvTransaction
     * uses.
     */
    public void processOnlineResponse(String authCode, String responseCode, String responseMessage, String responseTLV) {
        emvInteractor.processOnlineResponse(authCode, responseCode, responseMessage, responseTLV);
    }

    public Flowable<PrinterState> observePrinterStatus() {
        return printerInteractor.observePrinterStatus();
    }

    public Flowable<byte[]> scan(boolean querySymbologies, boolean setActiveSymbologies){
        return scannerInteractor.scan(querySymbologies, setActiveSymbologies);
    }

    public void stopScan(){
        scannerInteractor.stopScan();
    }

}
