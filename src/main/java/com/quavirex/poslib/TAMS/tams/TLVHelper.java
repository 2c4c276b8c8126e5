/*
 * Encodes and decodes BER-style tag-length-value bytes. tlvDataToDataDictionary parses bytes into
 * a map from lowercase hex tag to byte[]. A constructed tag becomes a nested map and a repeated
 * tag a List. dataDictionaryToTLVData and headerForDataWithTag rebuild bytes from a map of that
 * shape. getTLVFromResponse extracts the value after the first 0xF0 byte of a response, and
 * getSplitTlvDataDictionary flattens a parsed map into pipe-separated hex fields in a fixed tag
 * order.
 */
package com.quavirex.poslib.TAMS.tams;

import com.quavirex.poslib.commons.Utility;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TLVHelper {

    /**
     * Scans for the first 0xF0 byte and returns the value bytes after its length, so {0x01, 0xF0,
     * 0x02, 0xAA, 0xBB} gives {0xAA, 0xBB}. Returns null when there is no 0xF0 or the length runs
     * past the array.
     */
    public static byte[] getTLVFromResponse(byte[] data) {
        int i = 0;
        while (i < data.length) {
            if (data[i] == (byte) 0xF0) {
                i++;
                if (i >= data.length) {
                    return null;
                }

                // Stays 0 when the length byte is a bare 0x80, which matches neither branch below
                // and yields an empty array.
                int length = 0;
                if ((data[i] & 0x80) == 0) {
                    // Short form: bit 7 is clear, so the byte itself is the length, 0 to 127.
                    length = data[i++];
                } else if ((data[i] & 0x7F) != 0) {

                    // Long form: the low seven bits count the big-endian length bytes that follow,
                    // so 0x81 0x90 gives 144.
                    int length_of_len = data[i++] & 0x7F;
                    if (length_of_len > data.length - i) {
                        return null;
                    }
                    for (int j = 0; j < length_of_len; j++) {
                        length = (length << 8) | (data[i++]) & 0xff;
                    }
                }

                // A four-byte length with its top bit set shifts into a negative int, which this
                // guard catches along with lengths past the end.
                if (length < 0 || length > data.length - i) {
                    return null;
                }

                byte[] result = new byte[length];
                System.arraycopy(data, i, result, 0, length);
                return result;
            }
            // Move on to the next byte
            i++;
        }

        return null;
    }

    /**
     * Encodes each map entry in the map's iteration order. A List becomes one TLV per element
     * under the same tag, and a nested Map is encoded recursively and wrapped in the key's tag.
     * Anything else must be a byte[] or null. A non-null tagName wraps the whole result once more,
     * so {"9f02": {0x00, 0x01}} with "e0" gives e0 05 9f 02 02 00 01.
     */
    public static byte[] dataDictionaryToTLVData(Map<String, Object> dataDictionary, String tagName) throws Exception {
        ByteArrayOutputStream dataBuffer = new ByteArrayOutputStream();

        for (String tag : dataDictionary.keySet()) {
            Object data = dataDictionary.get(tag);

            if (data instanceof List<?>) {
                for (Object obj : (List<Object>) data) {
                    byte[] objData = (byte[]) obj;

                    dataBuffer.write(headerForDataWithTag(objData, tag));
                    // A null element is written as its tag and a zero length with no value bytes.
                    if (objData != null) dataBuffer.write(objData);
                }
            } else if (data instanceof Map<?, ?>) {
                byte[] dictData = dataDictionaryToTLVData((Map) data, null);

                dataBuffer.write(headerForDataWithTag(dictData, tag));
                dataBuffer.write(dictData);
            } else {
                // A value of any type other than List, Map, byte[] or null fails this cast with
                // ClassCastException.
                byte[] objData = (byte[]) data;

                dataBuffer.write(headerForDataWithTag(objData, tag));
                if (objData != null) dataBuffer.write(objData);
            }
        }

        ByteArrayOutputStream messageBuffer = dataBuffer;
        if (tagName != null) {
            messageBuffer = new ByteArrayOutputStream();

            messageBuffer.write(headerForDataWithTag(dataBuffer.toByteArray(), tagName));
            if (dataBuffer.size() > 0)
                messageBuffer.write(dataBuffer.toByteArray());

            messageBuffer.close();
        }

        return messageBuffer.toByteArray();
    }

    /**
     * Parses TLV bytes into a map keyed by lowercase hex tag. A value is a byte[], null for zero
     * length, a nested map for a constructed tag, or a List when a tag repeats. A malformed tag or
     * length at this level makes the whole call return null.
     */
    public static Map<String, Object> tlvDataToDataDictionary(byte[] tlvData) {
        int i = 0;
        Map<String, Object> dataDictionary = new HashMap<String, Object>();

        while (i < tlvData.length) {
            byte tagByte = tlvData[i];
            String tagId;
            // Low five bits all set marks a two-byte tag, so 0x9F 0x02 gives "9f02"; tags here are
            // at most two bytes long.
            if ((tlvData[i] & 0x1F) == 0x1F) {
                if (tlvData.length - i < 2) {
                    return null;
                }
                tagId = String.format("%02x%02x", tlvData[i++], tlvData[i++]);
            } else {
                tagId = String.format("%02x", tlvData[i++]);
            }

            if (i >= tlvData.length) {
                return null;
            }

            int length = 0;
            if ((tlvData[i] & (byte) 0x80) == 0) {
                length = tlvData[i++];
            } else if ((tlvData[i] & (byte) 0x7F) == 0) {
                // The bare 0x80 length byte is rejected.
                return null;
            } else {
                int length_of_len = tlvData[i++] & (byte) 0x7F;
                if (length_of_len > tlvData.length - i) {
                    return null;
                }
                for (int j = 0;j < length_of_len;j++) {
                    length = (length << 8) | (tlvData[i++] & 0xff);
                }
            }

            // Same guard as in getTLVFromResponse: an overflowing long-form length comes out
            // negative.
            if (length < 0 || length > tlvData.length - i) {
                return null;
            }

            byte[] tagData = null;
            if (length > 0) {
                tagData = new byte[length];
                System.arraycopy(tlvData, i, tagData, 0, length);
            }
            i += length;

            Object tagDataObj = tagData;
            // Constructed tags hold nested TLV data
            if ((tagByte & (byte) 0x20) == 0x20) {
                // The value is parsed recursively. A malformed inner value stores null under this
                // tag instead of failing the outer parse.
                tagDataObj = tlvDataToDataDictionary(tagData != null ? tagData : new byte[0]);
            } else {
                if (tagData != null) {
                    tagDataObj = tagData;
                }
            }

            // The first repeat of a tag turns its entry into a List holding both values in input
            // order. An earlier null entry counts as absent and is replaced.
            Object tempObj = dataDictionary.get(tagId);
            if (tempObj != null) {
                if (tempObj instanceof List<?>) {
                    List<Object> tempList = (List<Object>) tempObj;
                    tempList.add(tagDataObj);
                } else {
                    List<Object> tempList = new ArrayList<Object>();
                    tempList.add(tempObj);
                    tempList.add(tagDataObj);
                    dataDictionary.put(tagId, tempList);
                }
            } else {
                dataDictionary.put(tagId, tagDataObj);
            }
        }

        return dataDictionary;
    }

    /**
     * Writes the tag bytes from the hex tagId, then the BER length: 00 for null or empty data, one
     * byte up to 127, otherwise 0x80 plus a count followed by that many big-endian length bytes.
     */
    public static byte[] headerForDataWithTag(byte[] data, String tagId) throws Exception {
        ByteArrayOutputStream headerBuffer = new ByteArrayOutputStream();

        headerBuffer.write(Utility.hexToByteArray(tagId));

        if (data == null || data.length == 0) {
            headerBuffer.write((byte) 0);
        } else {
            int dataLen = data.length;

            if (data.length <= 127) {
                headerBuffer.write((byte) dataLen);
            } else {
                // Counts the bytes dataLen needs: 200 gives ceil(log2(201) / 8) = 1, written 81
                // C8; 300 gives ceil(8.23 / 8) = 2, written 82 01 2C.
                double x = Math.ceil((Math.log(dataLen + 1) / Math.log(2))/8);

                if (x > 4) {
                    throw new Exception("Data is too large to encode.");
                }

                int length_of_len = (int) x;

                headerBuffer.write((byte) (length_of_len | 0x80));

                byte[] bytes = new byte[length_of_len];

                // Write the length bytes, big-endian.
                for (int i=0;i<length_of_len;i++){
                    // Iteration i fills the array from the end, so the least significant byte
                    // lands last.
                    bytes[length_of_len - i - 1] = (byte) ((data.length >> (i * 8)) & 0xFF);
                }
                headerBuffer.write(bytes , 0 , length_of_len);
            }
        }
        return headerBuffer.toByteArray();
    }

    /**
     * Builds pipe-separated hex fields in a fixed tag order. A missing tag still emits its
     * separator so later fields keep their positions. Two tags differ: a missing 9f08 writes
     * "0002" and a missing 9f53 writes "52".
     */
    public static String getSplitTlvDataDictionary(Map<String, Object> responseDataDictionary) {

        StringBuilder payResponse = new StringBuilder();
        StringBuilder authAmount = new StringBuilder();
        StringBuilder other = new StringBuilder();
        StringBuilder timeDate = new StringBuilder();

        // Every value goes through the byte[] cast in getHexString. A tag that was parsed into a
        // List because it repeated, or into a nested map, therefore throws ClassCastException,
        // which the catch below rethrows.
        try {
            Set<String> hey = responseDataDictionary.keySet();
            if (hey.contains("9f26")) {

                payResponse.append(getHexString(responseDataDictionary.get("9f26")));
                payResponse.append("|");

            } else {
                payResponse.append("|");
            }
            if (hey.contains("9f27")) {
                payResponse.append(getHexString(responseDataDictionary.get("9f27")));
                payResponse.append("|");
            } else {
                payResponse.append("|");
            }

            if (hey.contains("9f10")) {

                payResponse.append(getHexString(responseDataDictionary.get("9f10")));
                payResponse.append("|");

            } else {
                payResponse.append("|");
            }

            if (hey.contains("9f37")) {

                payResponse.append(getHexString(responseDataDictionary.get("9f37")));
                payResponse.append("|");

            } else {
                payResponse.append("|");
            }

            if (hey.contains("9f36")) {

                payResponse.append(getHexString(responseDataDictionary.get("9f36")));
                payResponse.append("|");

            } else {
                payResponse.append("|");
            }
            if (hey.contains("95")) {

                payResponse.append(getHexString(responseDataDictionary.get("95")));
                payResponse.append("|");

            } else {
                payResponse.append("|");
            }

            if (hey.contains("9a")) {

                payResponse.append(getHexString(responseDataDictionary.get("9a")));
                payResponse.append("|");

                timeDate.append(responseDataDictionary.get("9A"));
            } else {
                payResponse.append("|");

            }

            if (hey.contains("9c")) {

                payResponse.append(getHexString(responseDataDictionary.get("9c")));
                payResponse.append("|");

            } else {
                payResponse.append("|");
            }

            if (hey.contains("9f02")) {
                payResponse.append(getHexString(responseDataDictionary.get("9f02")));
                payResponse.append("|");
                authAmount.append(getHexString(responseDataDictionary.get("9f02")));

            } else {
                payResponse.append("|");
            }

            if (hey.contains("5f2a")) {
                payResponse.append(getHexString(responseDataDictionary.get("5f2a")));
                payResponse.append("|");

            } else {
                payResponse.append("|");
            }
            if (hey.contains("5f34")) {
                payResponse.append(getHexString(responseDataDictionary.get("5f34")));
                payResponse.append("|");

            } else {
                payResponse.append("|");
            }
            if (hey.contains("82")) {
                payResponse.append(getHexString(responseDataDictionary.get("82")));
                payResponse.append("|");

            } else {
                payResponse.append("|");
            }
            if (hey.contains("9f1a")) {
                payResponse.append(getHexString(responseDataDictionary.get("9f1a")));
                payResponse.append("|");

            } else {
                payResponse.append("|");
            }

            if (hey.contains("9f03")) {
                payResponse.append(getHexString(responseDataDictionary.get("9f03")));
                payResponse.append("|");
                other.append(getHexString(responseDataDictionary.get("9f03")));
            } else {
                payResponse.append("|");
            }

            if (hey.contains("9f33")) {
                payResponse.append(getHexString(responseDataDictionary.get("9f33")));
                payResponse.append("|");

            } else {
                payResponse.append("|");
            }
            if (hey.contains("84")) {

                payResponse.append(getHexString(responseDataDictionary.get("84")));
                payResponse.append("|");

            } else {
                payResponse.append("|");
            }

            if (hey.contains("9f08")) {

                payResponse.append(getHexString(responseDataDictionary.get("9f08")));
                payResponse.append("|");

            } else {
                payResponse.append("0002|");
            }


            if (hey.contains("9f34")) {

                payResponse.append(getHexString(responseDataDictionary.get("9f34")));
                payResponse.append("|");

            } else {
                payResponse.append("|");
            }

            if (hey.contains("9f35")) {

                payResponse.append(getHexString(responseDataDictionary.get("9f35")));
                payResponse.append("|");

            } else {
                payResponse.append("|");
            }

            if (hey.contains("9f1e")) {
                // Replace each 'D' with '0' and the character before it with '3'
                StringBuilder stringData = new StringBuilder(getHexString(responseDataDictionary.get("9f1e")).toString());
                // For "41D2" the 'D' at index 2 becomes '0' and index 1 becomes '3', giving
                // "4302".
                for (int i = 0; i < stringData.length(); i++) {
                    if (stringData.charAt(i) == 'D') {
                        if (i > 0)
                            stringData.setCharAt(i - 1, '3');
                        stringData.setCharAt(i, '0');
                    }
                }

                payResponse.append(stringData);
                payResponse.append("|");
            } else {
                payResponse.append("|");
            }

            if (hey.contains("9f53")) {

                payResponse.append(getHexString(responseDataDictionary.get("9f53")));
                payResponse.append("|");

            } else {
                payResponse.append("52|");
            }

            // Tag 84 is emitted a second time, so its value fills two fields.
            if (hey.contains("84")) {

                payResponse.append(getHexString(responseDataDictionary.get("84")));
                payResponse.append("|");

            } else {
                payResponse.append("|");
            }

            if (hey.contains("9f09")) {

                payResponse.append(getHexString(responseDataDictionary.get("9f09")));
                payResponse.append("|");

            } else {
                payResponse.append("|");
            }

            if (hey.contains("9f41")) {

                payResponse.append(getHexString(responseDataDictionary.get("9f41")));
                payResponse.append("|");

            } else {
                payResponse.append("|");
            }
            // Last field: no separator follows it, and nothing is appended when 9f34 is absent.
            if (hey.contains("9f34")) {

                payResponse.append(getHexString(responseDataDictionary.get("9f34")));

            }

        } catch (Exception ex) {
            // A value that cannot be converted fails the whole request.
            ex.printStackTrace();
            throw new IllegalArgumentException("Unsupported TLV value", ex);
        }
        return payResponse.toString();
    }

    static String getHexString(Object input) {
        // Expects the stored value to be a byte[]; the hex text comes from Utility.toHexString.
        return Utility.toHexString((byte[]) input);
    }

}
