/*
 * Receipt printer contract: print takes a list of formatted items and a callback that receives
 * PrinterState values, and getPrinterStatus gives the current state on request.
 */
package com.quavirex.poslib.deviceinterface;

import com.quavirex.poslib.deviceinterface.printer.Printable;
import com.quavirex.poslib.deviceinterface.printer.PrinterState;

import java.util.List;

/**
 * A receipt printer.
 */
public interface Printer {

    void print(List<Printable> printables, PrinterCallback callback);

    PrinterState getPrinterStatus();

    interface PrinterCallback {
        void onNotifyPrinterStatus(PrinterState state);
    }
}
