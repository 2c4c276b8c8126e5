/*
 * Fixed alignment, size and style that each Printable returns from getFormat; size and style are
 * plain ints that are not checked here, so any value passes through.
 */
package com.quavirex.poslib.deviceinterface.printer;

/**
 * Alignment, text size and style of a printed item.
 */
public class PrintFormat {
    private final Align align;
    private final int size;
    private final int style;

    public PrintFormat(Align align, int size, int style) {
        this.align = align;
        this.size = size;
        this.style = style;
    }

    public Align getAlign() {
        return align;
    }

    public int getSize() {
        return size;
    }

    public int getStyle() {
        return style;
    }

    public enum Align {
        LEFT, CENTER, RIGHT
    }
}
