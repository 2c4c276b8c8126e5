package com.quavirex.poslib.deviceinterface.printer;

/**
 * The format passed in is handed to the parent but never returned. See getFormat.
 */
public class CodePrintable extends StringPrintable {
    Type type;

    public CodePrintable(Type type, String data, PrintFormat format) {
        super(data, format);

        this.type = type;
    }

    @Override
    public PrintFormat getFormat() {
        // The given format is ignored; codes are always printed left aligned
        return new PrintFormat(PrintFormat.Align.LEFT, 0, 0);
    }

    public Type getType() {
        return type;
    }

    public enum Type {
        BARCODE, QR_CODE
    }
}
