package com.quavirex.poslib.deviceinterface.printer;

/**
 * One item of a receipt.
 */
public interface Printable {
    PrintFormat getFormat();
}
