package com.quavirex.poslib.commons.tlv;

import com.quavirex.poslib.commons.TLV;
import com.quavirex.poslib.commons.TLVParser;
import com.quavirex.poslib.commons.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of EMV TLV items; toString gives them back as one hex string.
 */
public class TLVList {
    private final List<TLV> items;

    private TLVList(List<TLV> items) {
        this.items = items;
    }

    public static TLVList fromBinary(byte[] data) {
        return new TLVList(TLVParser.parse(Utility.toHexString(data)));
    }

    /**
     * The items with the given tags, in the order of the tags.
     */
    public TLVList getTLVs(List<String> tags) {
        List<TLV> result = new ArrayList<>();
        for (String tag : tags) {
            TLV tlv = TLVParser.searchTLV(items, tag);
            if (tlv != null) result.add(tlv);
        }
        return new TLVList(result);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (TLV tlv : items) builder.append(tlv);
        return builder.toString();
    }
}
