/*
 * Maps a two-character response code to its text. A static block fills a private map once at class
 * load, and getResponseMessageFromCode looks the code up there.
 */
package com.quavirex.poslib.ISO.common;

import java.util.HashMap;
import java.util.Map;

/**
 * ISO 8583 response codes (field 39) and their texts.
 */
public class Constants {
    private static final Map<String, String> RESPONSE_MESSAGES = new HashMap<>();

    static {
        String[][] codes = {
                {"00", "Approved or completed successfully"}, {"01", "Refer to card issuer"},
                {"03", "Invalid merchant"}, {"04", "Pick-up card"}, {"05", "Do not honor"},
                {"06", "Error"}, {"12", "Invalid transaction"}, {"13", "Invalid amount"},
                {"14", "Invalid card number"}, {"15", "No such issuer"}, {"25", "Unable to locate record"},
                {"30", "Format error"}, {"51", "Insufficient funds"}, {"54", "Expired card"},
                {"55", "Incorrect PIN"}, {"57", "Transaction not permitted to cardholder"},
                {"58", "Transaction not permitted on terminal"}, {"61", "Exceeds withdrawal limit"},
                {"63", "Security violation"}, {"75", "Allowable number of PIN tries exceeded"},
                {"91", "Issuer or switch inoperative"}, {"94", "Duplicate transmission"},
                {"96", "System malfunction"},
        };
        for (String[] code : codes) RESPONSE_MESSAGES.put(code[0], code[1]);
    }

    public static String getResponseMessageFromCode(String code) {
        String message = RESPONSE_MESSAGES.get(code);
        // Codes not in the table fall back to a built text, so callers never get null. For
        // example, "51" gives "Insufficient funds", "99" gives "Unknown response code 99", and a
        // one-digit "5" does not match "05".
        return message == null ? "Unknown response code " + code : message;
    }
}
