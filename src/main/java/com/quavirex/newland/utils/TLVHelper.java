package com.quavirex.newland.utils;

import com.newland.mtype.util.ISOUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helper for encoding and decoding BER-TLV data
 */
public class TLVHelper {


    /**
     * extracts the value for 0xF0 field which is stored as an TLV object
     *
     * @param responseData the response to search
     * @return the value of the 0xF0 field, or null if it is not found
     */
    public static byte[] getTLVFromResponse(byte[] responseData) {
        int index = 0;
        byte[] tlvData = null;
        while (index < responseData.length) {
            // Byte 0xF0 is taken as the tag. Only the first match is returned.
            if ((((int) responseData[index]) & 0XFF) == 0xf0) {
                index++;
                if (index >= responseData.length) {
                    break;
                }
                //get the length
                int lengthOfTLV;
                if ((responseData[index] & 0x80) == 0) {
                    lengthOfTLV = responseData[index++];
                } else if ((responseData[index] & 0x7f) == 0) {
                    // A 0x80 length byte yields an empty array.
                    lengthOfTLV = 0;
                } else {
                    int lengthOfData = (responseData[index++] & 0x7f);
                    // More than four length bytes, or too few bytes left, gives null.
                    if (lengthOfData > 4 || lengthOfData > responseData.length - index) {
                        break;
                    }
                    lengthOfTLV = 0;
                    for (int i = 0; i < lengthOfData; i++) {
                        lengthOfTLV = (lengthOfTLV << 8) | (responseData[index++] & 0xff);
                    }
                }
                // A negative length, or one that runs past the end, gives null.
                if (lengthOfTLV < 0 || lengthOfTLV > responseData.length - index) {
                    break;
                }
                tlvData = new byte[lengthOfTLV];
                System.arraycopy(responseData, index, tlvData, 0, lengthOfTLV);
                break;
            }
            //move on to the next byte
            index++;
        }
        // Null when no 0xF0 is found or its length is malformed.
        return tlvData;
    }

    /**
     * Transforms a dictionary to a TLV data block
     *
     * @param dataDictionary the tags and their values
     * @param headerTag optional tag wrapping the whole block
     * @return the encoded TLV data
     * @throws Exception if a value is too large to encode
     */
    public static byte[] dataDictionaryToTLVData(Map<String, Object> dataDictionary, String headerTag) throws Exception {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Object value;
        byte[] byteResponse;
        // Output order follows the map's key iteration; a HashMap does not keep the order the tags
        // were parsed in.
        for (String key : dataDictionary.keySet()) {
            value = dataDictionary.get(key);
            // Each list element becomes its own TLV under the same tag, matching how the parser
            // groups repeated tags.
            if (value instanceof List) {
                for (byte[] elementData : (List<byte[]>) value) {
                    byteResponse = headerForDataWithTag(elementData, key);
                    outputStream.write(byteResponse);
                    outputStream.write(elementData);
                }
            } else if (value instanceof Map) {
                // The nested map is encoded without a header, then wrapped under its key as a
                // constructed value.
                byte[] nestedData = dataDictionaryToTLVData((Map<String, Object>) value, null);
                byteResponse = headerForDataWithTag(nestedData, key);
                outputStream.write(byteResponse);
                outputStream.write(nestedData);
            } else {
                // Any other value must be a byte[], or the cast throws.
                byteResponse = headerForDataWithTag(((byte[]) value), key);
                outputStream.write(byteResponse);
                if (value != null) {
                    outputStream.write((byte[]) value);
                }
            }
        }
        //check if header tag is not null if so create tlv object
        if (headerTag != null) {
            // The header length covers all fields encoded so far.
            byteResponse = headerForDataWithTag(outputStream.toByteArray(), headerTag);
            //wrap the encoded fields under the header tag
            ByteArrayOutputStream wrappedStream = new ByteArrayOutputStream();
            wrappedStream.write(byteResponse);
            // With no fields the header stands alone with a zero length, e.g. f0 00.
            if (outputStream.size() > 0) {
                wrappedStream.write(outputStream.toByteArray());
            }
            wrappedStream.close();
            outputStream = wrappedStream;
        }
        return outputStream.toByteArray();
    }

    /**
     * converts data gotten from TLV data object to a dictionary
     *
     * @param buffer the TLV data
     * @return the tags and their values, or null if a length is malformed
     */
    public static Map<String, Object> tlvDataToDataDictionary(byte[] buffer) {
        Map<String, Object> datDictionary = new HashMap<>();
        String tag;
        List<byte[]> byteList;
        int index = 0;
        //constructed bit (isComposite)
        boolean isComposite;
        Object dictionaryObject;
        while (index < buffer.length) {
            byte tagByte = buffer[index];
            //check if the low five bits are all set: 00011111
            if ((tagByte & 0x1f) == 0x1f) {
                // The second tag byte must exist, otherwise the whole parse returns null.
                if (index + 1 >= buffer.length) {
                    return null;
                }
                //tag is contained in two bytes
                tag = String.format("%02x%02x", buffer[index], buffer[index + 1]);
                //move to next item (length)
                index += 2;
            } else {
                tag = String.format("%02x", (buffer[index]));
                index++;
            }
            // A tag with no length byte after it is malformed.
            if (index >= buffer.length) {
                return null;
            }
            int length = 0;
            if ((buffer[index] & 0x80) == 0) {
                length = buffer[index++];
            } else {
                //check if the low seven bits are zeros
                if ((buffer[index] & 0x7f) == 0) {
                    return null;
                }
                //number of bytes holding the length
                int lengthOfData = (buffer[index++] & 0x7f);
                // At most four length bytes fit in an int, and they must all be inside the buffer.
                if (lengthOfData > 4 || lengthOfData > buffer.length - index) {
                    return null;
                }
                //we then compute for the length
                for (int i = 0; i < lengthOfData; i++) {
                    // Big-endian: 82 01 2C gives a length of 300.
                    length = (length << 8) | (buffer[index++] & 0xff);
                }
            }
            // Four length bytes with the top bit set overflow to a negative number. Any malformed
            // length returns null, never a partial map.
            if (length < 0 || length > buffer.length - index) {
                return null;
            }
            byte[] data = null;
            // A zero-length value is stored as null.
            if (length > 0) {
                data = new byte[length];
                System.arraycopy(buffer, index, data, 0, length);
            }
            index += length;
            //check if the value is composite
            isComposite = (tagByte & 0x20) == 0x20;
            if (isComposite) {
                //parse the tlv object in the data block and continue to next bytes
                dictionaryObject = tlvDataToDataDictionary(data != null ? data : new byte[0]);
            } else {
                dictionaryObject = data;
            }
            // A repeated tag turns its entry into a List in order of appearance. A stored null
            // counts as absent, so a later value replaces it.
            if (datDictionary.get(tag) != null) {
                if (datDictionary.get(tag) instanceof List) {
                    byteList = (List<byte[]>) datDictionary.get(tag);
                    //add byteList to item
                    ((List<Object>) (List<?>) byteList).add(dictionaryObject);
                } else {
                    //get data
                    byteList = new ArrayList<>();
                    //add existing object
                    ((List<Object>) (List<?>) byteList).add(datDictionary.get(tag));
                    //add new data object
                    ((List<Object>) (List<?>) byteList).add(dictionaryObject);
                    datDictionary.put(tag, byteList);
                }
            } else {
                datDictionary.put(tag, dictionaryObject);
            }
        }
        return datDictionary;
    }


    /**
     * Builds the basic encoding rule (BER-TLV) tag and length header for a series of bytes
     *
     * @param data Data whose length is encoded
     * @param tag  Tag to use
     * @return the tag followed by the encoded length
     */
    public static byte[] headerForDataWithTag(byte[] data, String tag) throws Exception {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        //convert the hex string tag to a byte array
        outputStream.write(ISOUtils.hex2byte(tag));
        // An empty or null value gets an explicit zero length byte.
        if (data == null || data.length == 0) {
            outputStream.write((byte) 0x00);
        } else if (data.length <= 0x7f) {
            // Short form: a single byte holds lengths up to 127.
            outputStream.write((byte) data.length);
        } else {
            double actualLength = (double) data.length;
            int length = 8;
            //get the number of bytes needed to hold the length
            double lengthOfData = Math.ceil((Math.log(actualLength + 1) / Math.log(2)) / length);
            if (lengthOfData > 4) {
                throw new Exception("Data is too large to encode.");
            }
            int totalLength = ((int) lengthOfData);
            //add length to output
            //first byte has its high bit set and the next seven bits hold the number of length bytes
            outputStream.write((byte) (0x80 | totalLength));
            //get bytes of the length
            byte[] dataBytes = new byte[totalLength];
            for (int i = 0; i < totalLength; i++) {
                int shiftLeft = i * 8;
                // The length bytes are big-endian, most significant first, so 300 becomes 01 2C.
                dataBytes[(totalLength - i - 1)] = (byte) ((data.length >> shiftLeft) & 0xFF);
            }
            outputStream.write(dataBytes, 0, dataBytes.length);
        }
        return outputStream.toByteArray();
    }

    /**
     * This method will return a pipe (|) delimited request string
     * @param params the parameters returned after a card transaction
     * @return a pipe delimited request string
     */
    public static String getSplitTlvDataDictionary(Map<String, Object> params)
    {
        // Only strFund is returned.
        StringBuilder strFund = new StringBuilder();
        StringBuilder strCardHolderAcct = new StringBuilder();
        StringBuilder strPan = new StringBuilder();
        StringBuilder strExp = new StringBuilder();

        try
        {
            // Keys are lowercase hex tags as produced by tlvDataToDataDictionary. Values must be
            // byte[]; a List or Map from a repeated or constructed tag makes getHexString throw.
            Set<String> keys = params.keySet();

            // Fields are positional. Every branch appends exactly one "|" so the field count stays
            // fixed whether or not a tag is present.
            if(keys.contains("9f26")) {
                strFund.append(getHexString(params.get("9f26")));
                //Application Crypto
                strFund.append("|");
            } else
                strFund.append("|");

            if(keys.contains("9f27")) {
                strFund.append(getHexString(params.get("9f27")));
                //Crypto Info Data
                strFund.append("|");
            } else
                strFund.append("|");

            if(keys.contains("9f10")) {
                strFund.append(getHexString(params.get("9f10")));
                //Issuer Appl Data
                strFund.append("|");
            } else
                strFund.append("|");

            if(keys.contains("9f37")) {
                strFund.append(getHexString(params.get("9f37")));
                //Unpredictable Number
                strFund.append("|");
            } else
                strFund.append("|");

            if(keys.contains("9f36")) {
                strFund.append(getHexString(params.get("9f36")));
                //App Tansaction Counter
                strFund.append("|");
            } else
                strFund.append("|");

            if(keys.contains("95")) {
                strFund.append(getHexString(params.get("95")));
                //Terminal Verify Results
                strFund.append("|");
            } else
                strFund.append("|");

            if(keys.contains("9a")) {
                strFund.append(getHexString(params.get("9a")));
                //Transaction Date
                strFund.append("|");
                strExp.append(params.get("9A"));
            } else
                strFund.append("|");

            if(keys.contains("9c")) {
                strFund.append(getHexString(params.get("9c")));
                //Transaction Type
                strFund.append("|");
            } else
                strFund.append("|");


            if(keys.contains("9f02")) {
                strFund.append(getHexString(params.get("9f02")));
                //Amount Authorised (Dec)
                strFund.append("|");

                strCardHolderAcct.append(getHexString(params.get("9f02")));
            } else
                strFund.append("|");

            if(keys.contains("5f2a")) {
                strFund.append(getHexString(params.get("5f2a")));
                //Transaction Currency Code
                strFund.append("|");
            } else
                strFund.append("|");

            if(keys.contains("5f34")) {
                strFund.append(getHexString(params.get("5f34")));
                //Application PAN Sequence Number
                strFund.append("|");
            } else
                strFund.append("|");

            if(keys.contains("82")) {
                strFund.append(getHexString(params.get("82")));
                //Application Interchange Prof
                strFund.append("|");
            } else
                strFund.append("|");

            if(keys.contains("9f1a")) {
                strFund.append(getHexString(params.get("9f1a")));
                //terminal country code
                strFund.append("|");

            } else
                strFund.append("|");

            if(keys.contains("9f03")) {
                strFund.append(getHexString(params.get("9f03")));
                //Amount, Other (dec)
                strFund.append("|");
                strPan.append(getHexString(params.get("9f03")));
            } else
                strFund.append("|");

            if(keys.contains("9f33")) {
                strFund.append(getHexString(params.get("9f33")));
                //Terminal Caps
                strFund.append("|");
            } else
                strFund.append("|");

            if(keys.contains("84")) {
                strFund.append(getHexString(params.get("84")));
                //DF Name
                strFund.append("|");
            } else
                strFund.append("|");


            // A missing 9f08 is written as "0002".
            if(keys.contains("9f08")) {
                strFund.append(getHexString(params.get("9f08")));
                //Application Ver Number
                strFund.append("|");
            } else
                strFund.append("0002|");

            if(keys.contains("9f34")) {
                strFund.append(getHexString(params.get("9f34")));
                //CVM Result
                strFund.append("|");
            } else
                strFund.append("|");

            if(keys.contains("9f35")) {
                strFund.append(getHexString(params.get("9f35")));
                //Terminal Type
                strFund.append("|");
            } else
                strFund.append("|");

            if(keys.contains("9f1e")) {
                //Interface Serial
                StringBuilder tempsb = new StringBuilder(getHexString(params.get("9f1e")).toString());
                // Each 'D' becomes '0' and the character before it becomes '3', so a byte shown as
                // 4D is written as 30.
                for (int i = 0; i < tempsb.length(); i++){
                    if (tempsb.charAt(i)=='D'){
                        if (i>0) {
                            tempsb.setCharAt(i-1, '3');
                        }
                        tempsb.setCharAt(i, '0');
                    }
                }
                strFund.append(tempsb);
                strFund.append("|");
            } else
                strFund.append("|");

            // A missing 9f53 is written as "52".
            if(keys.contains("9f53")) {
                strFund.append(getHexString(params.get("9f53")));
                //Transaction Cat Code
                strFund.append("|");
            } else
                strFund.append("52|");

            // Tag 84 is written a second time at this position.
            if(keys.contains("84")) {
                strFund.append(getHexString(params.get("84")));
                //DF Name
                strFund.append("|");
            } else
                strFund.append("|");

            if(keys.contains("9f09")) {
                strFund.append(getHexString(params.get("9f09")));
                //APP Version
                strFund.append("|");
            } else
                strFund.append("|");


            // After this field, 9f34 is repeated as the last field with no trailing "|".
            if(keys.contains("9f41")) {
                strFund.append(getHexString(params.get("9f41")));
                //Trans Seq Counter
                strFund.append("|");
            } else
                strFund.append("|");

            //CVM Result
            if(keys.contains("9f34"))
                strFund.append(getHexString(params.get("9f34")));
        } catch (Exception e) {
            // A value that cannot be converted fails the whole request.
            e.printStackTrace();
            throw new IllegalArgumentException("Unsupported TLV value", e);
        }

        return strFund.toString();
    }

    /**
     * Static helper for getting hex string from a byte array
     * @param bArray the byte array to convert
     * @return a hexadecimal string representation of the data
     */
    static String getHexString(Object bArray)
    {
        // The value must be a byte[], or the cast throws.
        return ISOUtils.hexString((byte[]) bArray);
    }

}
