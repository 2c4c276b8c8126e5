package com.quavirex.poslib.commons;

/**
 * One BER-TLV item of EMV data, tag and value as hex.
 */
public class TLV {
    public String tag;
    public int length;
    public String value;

    public TLV(String tag, int length, String value) {
        this.tag = tag;
        this.length = length;
        this.value = value;
    }

    @Override
    public String toString() {
        String len = Utility.padLeft(Integer.toHexString(length).toUpperCase(), 2, '0');
        return tag + (length > 127 ? "81" : "") + len + value;
    }
}
