package com.quavirex.poslib.commons;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the top level of BER-TLV hex (such as field 55) into TLV items.
 */
public class TLVParser {

    public static List<TLV> parse(String hex) {
        List<TLV> list = new ArrayList<>();
        byte[] data = Utility.hexToByteArray(hex);
        int i = 0;
        while (i < data.length) {
            int start = i;
            // a tag whose low five bits are all set goes on while each next byte has bit 8 set
            if ((data[i++] & 0x1F) == 0x1F) {
                while (i < data.length && (data[i++] & 0x80) == 0x80) ;
            }
            String tag = Utility.toHexString(java.util.Arrays.copyOfRange(data, start, i));
            if (i >= data.length) break;
            int length = data[i++] & 0xFF;
            if (length > 0x80) {
                int count = length & 0x7F;
                length = 0;
                for (int k = 0; k < count; k++) length = (length << 8) | (data[i++] & 0xFF);
            }
            int end = Math.min(data.length, i + length);
            list.add(new TLV(tag, length, Utility.toHexString(java.util.Arrays.copyOfRange(data, i, end))));
            i = end;
        }
        return list;
    }

    public static void printTLVList(List<TLV> list, int indent) {
        StringBuilder pad = new StringBuilder();
        for (int i = 0; i < indent; i++) pad.append(' ');
        for (TLV tlv : list) Log.d("TLVParser", pad + tlv.tag + " " + tlv.length + " " + tlv.value);
    }

    /**
     * The first item with the tag, or null.
     */
    public static TLV searchTLV(List<TLV> list, String tag) {
        for (TLV tlv : list) {
            if (tlv.tag.equalsIgnoreCase(tag)) return tlv;
        }
        return null;
    }
}
