package com.quavirex.poslib.ISO.common;

import java.util.Map;
import java.util.TreeMap;

/**
 * Field sets of the 0800 network messages that set a terminal up: master, session and PIN key
 * download (answered in field 53) and terminal parameter download (answered in field 62).
 */
public class IsoParameterBuilder {
    public static final String MASTER_KEY = "9A0000";
    public static final String SESSION_KEY = "9B0000";
    public static final String PIN_KEY = "9G0000";
    public static final String PARAMETERS = "9C0000";

    public static Map<Integer, String> buildTerminalMasterKeyDownloadParameters(String terminalId, String stan) {
        return buildNetworkParameters(MASTER_KEY, terminalId, stan);
    }

    public static Map<Integer, String> buildTerminalSessionKeyDownloadParameters(String terminalId, String stan) {
        return buildNetworkParameters(SESSION_KEY, terminalId, stan);
    }

    public static Map<Integer, String> buildTerminalPinKeyDownloadParameters(String terminalId, String stan) {
        return buildNetworkParameters(PIN_KEY, terminalId, stan);
    }

    /**
     * Field 128 is left blank: the packed message is trimmed and the session-key hash appended.
     */
    public static Map<Integer, String> buildTerminalParameterDownloadParameters(String terminalId, String stan, String rrn) {
        Map<Integer, String> parameters = buildNetworkParameters(PARAMETERS, terminalId, stan);
        parameters.put(37, rrn.length() > 12 ? rrn.substring(0, 12) : rrn);
        parameters.put(128, "");
        return parameters;
    }

    private static Map<Integer, String> buildNetworkParameters(String processingCode, String terminalId, String stan) {
        IsoTimeManager timeManager = new IsoTimeManager();
        Map<Integer, String> parameters = new TreeMap<>();
        parameters.put(0, "0800");
        parameters.put(3, processingCode);
        parameters.put(7, timeManager.getLongDate());
        parameters.put(11, com.quavirex.poslib.commons.Utility.padLeft(stan, 6, '0'));
        parameters.put(12, timeManager.getTime());
        parameters.put(13, timeManager.getShortDate());
        parameters.put(41, terminalId);
        return parameters;
    }
}
