package com.quavirex.poslib.ISO.common;

import com.quavirex.poslib.commons.Utility;
import com.quavirex.poslib.host.Host;
import com.quavirex.poslib.utils.Utilities;

/**
 * Reads processing codes (field 3) and masks PANs.
 */
public class IsoUtility {

    /** Account name from the from-account digits of the processing code. */
    public static String getAccountTypeString(String processingCode) {
        return Utilities.parseIntAccountTypeToString(Integer.parseInt(processingCode.substring(2, 4)));
    }

    public static String processPan(String pan) {
        return Utility.processPan(pan);
    }

    /** Transaction type from the transaction-code digits of the processing code. */
    public static Host.TransactionType getTransactionType(String processingCode) {
        switch (processingCode.substring(0, 2)) {
            case "00":
                return Host.TransactionType.PURCHASE;
            case "01":
                return Host.TransactionType.PURCHASE_WITH_CASH_ADVANCE;
            case "09":
                return Host.TransactionType.PURCHASE_WITH_CASH_BACK;
            case "20":
                return Host.TransactionType.REFUND;
            case "31":
                return Host.TransactionType.BALANCE_INQUIRY;
            default:
                return Host.TransactionType.NONE;
        }
    }
}
