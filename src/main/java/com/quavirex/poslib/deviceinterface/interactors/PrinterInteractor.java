/*
 * Exposes the printer through RxJava. print starts a job and returns a Flowable fed by the
 * printer's status callback, and observePrinterStatus gives a one-time reading. The Flowable is
 * not shared, so each subscription overwrites printerStateEmitter and only the latest subscriber
 * gets the callback's states.
 */
package com.quavirex.poslib.deviceinterface.interactors;

import com.quavirex.poslib.deviceinterface.Printer;
import com.quavirex.poslib.deviceinterface.printer.Printable;
import com.quavirex.poslib.deviceinterface.printer.PrinterState;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Emitter;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

import java.util.List;

public class PrinterInteractor {
    private static final PrinterInteractor ourInstance = new PrinterInteractor();
    private Printer printer;
    private Flowable<PrinterState> state;
    private Emitter<PrinterState> printerStateEmitter;

    private PrinterInteractor() {
        state = Flowable.create(new FlowableOnSubscribe<PrinterState>() {
            @Override
            public void subscribe(FlowableEmitter<PrinterState> emitter) throws Exception {
                printerStateEmitter = emitter;
            }
        }, BackpressureStrategy.BUFFER);
    }

    public static PrinterInteractor getInstance(Printer printer) {
        // Replaces the printer for every user of the shared instance.
        ourInstance.printer = printer;

        return ourInstance;
    }

    public Flowable<PrinterState> print(List<Printable> data) {
        printer.print(data, printerCallback);

        return state;
    }

    public Flowable<PrinterState> observePrinterStatus() {
        // Reads the status once, when this method is called, then emits that single value and
        // completes; it does not follow later changes.
        return Flowable.just(printer.getPrinterStatus());
    }

    private Printer.PrinterCallback printerCallback = new Printer.PrinterCallback() {
        @Override
        public void onNotifyPrinterStatus(PrinterState state) {
            if (printerStateEmitter != null)
                printerStateEmitter.onNext(state);
        }
    };
}
