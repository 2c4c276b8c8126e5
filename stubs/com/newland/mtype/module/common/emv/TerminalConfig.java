// Stand-in for the Newland mPOS device SDK (no registry serves it): only the members the app calls.
package com.newland.mtype.module.common.emv;

import java.util.LinkedHashMap;
import java.util.Map;

/** EMV settings the reader is given, kept by name. */
public class TerminalConfig {
    public final Map<String, Object> values = new LinkedHashMap<>();

    public void setTrmnlICSConfig(byte[] value) {
        values.put("TrmnlICSConfig", value);
    }

    public void setTerminalType(int value) {
        values.put("TerminalType", value);
    }

    public void setTerminalCapabilities(byte[] value) {
        values.put("TerminalCapabilities", value);
    }

    public void setAdditionalTerminalCapabilities(byte[] value) {
        values.put("AdditionalTerminalCapabilities", value);
    }

    public void setPointOfServiceEntryMode(int value) {
        values.put("PointOfServiceEntryMode", value);
    }

    public void setTransactionCurrencyCode(String value) {
        values.put("TransactionCurrencyCode", value);
    }

    public void setTransactionCurrencyExp(String value) {
        values.put("TransactionCurrencyExp", value);
    }

    public void setTerminalCountryCode(byte[] value) {
        values.put("TerminalCountryCode", value);
    }

    public void setInterfaceDeviceSerialNumber(String value) {
        values.put("InterfaceDeviceSerialNumber", value);
    }

    public void setAidPartlyMatchSupported(byte value) {
        values.put("AidPartlyMatchSupported", value);
    }
}
