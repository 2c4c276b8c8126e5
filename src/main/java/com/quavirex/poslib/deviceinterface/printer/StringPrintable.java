/*
 * Pairs one line of text with its PrintFormat for a Printer; both are fixed at construction and
 * neither is checked for null.
 */
package com.quavirex.poslib.deviceinterface.printer;

/**
 * A line of text with its format.
 */
public class StringPrintable implements Printable {
    private final String data;
    private final PrintFormat format;

    public StringPrintable(String data, PrintFormat format) {
        this.data = data;
        this.format = format;
    }

    public String getData() {
        return data;
    }

    @Override
    public PrintFormat getFormat() {
        return format;
    }
}
