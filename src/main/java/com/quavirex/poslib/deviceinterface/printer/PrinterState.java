/*
 * The states a Printer gives through getPrinterStatus and its callback.
 */
package com.quavirex.poslib.deviceinterface.printer;

public enum PrinterState {
    NO_PRINTER_FOUND,
    PRINTING,
    PRINTED,
    OUT_OF_PAPER,
    FAILED
}
