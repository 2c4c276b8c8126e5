package com.quavirex.poslib.deviceinterface;

/**
 * A whole POS device: card reader, printer and scanner.
 */
public interface Device extends EmvCardReader, Printer, OcrScanner {
}
