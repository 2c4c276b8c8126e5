package com.quavirex.poslib.ISO.common;

import android.content.Context;

import org.jpos.iso.IFA_BITMAP;
import org.jpos.iso.IFA_LLCHAR;
import org.jpos.iso.IFA_LLLCHAR;
import org.jpos.iso.IFA_NUMERIC;
import org.jpos.iso.IF_CHAR;
import org.jpos.iso.ISOBasePackager;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOFieldPackager;
import org.jpos.iso.ISOMsg;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Packs and unpacks the hosts' ASCII ISO 8583 messages with jPOS, and frames them for the wire:
 * a two-byte length before the message (and, with VAS data, a second two-byte length before the
 * ISO part, which the VAS JSON then follows).
 */
public class IsoAdapter {
    private static final Pattern MESSAGE_START = Pattern.compile("^0[1-9]\\d\\d[0-9A-Fa-f]{16}");
    private final ISOBasePackager packager = new Packager();

    public IsoAdapter(Context context) {
    }

    /**
     * Unpacks a host reply. A leading length prefix (as the hex readers hand it on) is skipped.
     */
    public ISOMsg processISOBitStream(String data) throws Exception {
        int start = 0;
        while (start < 3 && !MESSAGE_START.matcher(data.substring(start)).find()) start++;
        if (start == 3) throw new ISOException("Not an ISO 8583 message");
        ISOMsg isoMsg = new ISOMsg();
        isoMsg.setPackager(packager);
        isoMsg.unpack(data.substring(start).getBytes(StandardCharsets.ISO_8859_1));
        return isoMsg;
    }

    /**
     * Builds a message from field number to value; field 0 is the MTI.
     */
    public ISOMsg buildISOMessage(Map<Integer, String> isoParameter) throws ISOException {
        ISOMsg isoMsg = new ISOMsg();
        isoMsg.setPackager(packager);
        for (Map.Entry<Integer, String> field : isoParameter.entrySet()) {
            isoMsg.set(field.getKey(), field.getValue());
        }
        return isoMsg;
    }

    public static byte[] prepareByteStream(byte[] isoMessage) {
        byte[] framed = new byte[isoMessage.length + 2];
        framed[0] = (byte) (isoMessage.length >> 8);
        framed[1] = (byte) isoMessage.length;
        System.arraycopy(isoMessage, 0, framed, 2, isoMessage.length);
        return framed;
    }

    public static byte[] prepareByteStream(byte[] isoMessage, String vasData) {
        byte[] vas = vasData.getBytes(StandardCharsets.UTF_8);
        byte[] body = new byte[2 + isoMessage.length + vas.length];
        body[0] = (byte) (isoMessage.length >> 8);
        body[1] = (byte) isoMessage.length;
        System.arraycopy(isoMessage, 0, body, 2, isoMessage.length);
        System.arraycopy(vas, 0, body, 2 + isoMessage.length, vas.length);
        return prepareByteStream(body);
    }

    /**
     * The field's value, or "" when the reply lacks it.
     */
    public static String getResponseDataFromIndex(ISOMsg isoMsg, int index) {
        return isoMsg.hasField(index) ? isoMsg.getString(index) : "";
    }

    /**
     * Field layout of the host messages (ASCII lengths, hex bitmap, field 128 carries the hash).
     */
    static class Packager extends ISOBasePackager {
        Packager() {
            ISOFieldPackager[] fields = new ISOFieldPackager[129];
            for (int i = 2; i < 129; i++) fields[i] = new IFA_LLLCHAR(999, "FIELD " + i);
            fields[0] = new IFA_NUMERIC(4, "MESSAGE TYPE INDICATOR");
            fields[1] = new IFA_BITMAP(16, "BIT MAP");
            int[][] fixed = {{3, 6}, {4, 12}, {5, 12}, {6, 12}, {7, 10}, {11, 6}, {12, 6}, {13, 4}, {14, 4}, {15, 4},
                    {18, 4}, {22, 3}, {23, 3}, {25, 2}, {26, 2}, {28, 9}, {37, 12}, {38, 6}, {39, 2}, {40, 3},
                    {41, 8}, {42, 15}, {43, 40}, {49, 3}, {52, 16}, {64, 64}, {90, 42}, {95, 42}, {128, 64}};
            for (int[] f : fixed) fields[f[0]] = new IF_CHAR(f[1], "FIELD " + f[0]);
            for (int f : new int[]{2, 32, 33, 35}) fields[f] = new IFA_LLCHAR(f == 35 ? 37 : f == 2 ? 19 : 11, "FIELD " + f);
            setFieldPackager(fields);
        }
    }
}
