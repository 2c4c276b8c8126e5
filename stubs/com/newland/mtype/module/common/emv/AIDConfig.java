// Stand-in for the Newland mPOS device SDK (no registry serves it): only the members the app calls.
package com.newland.mtype.module.common.emv;

import java.util.LinkedHashMap;
import java.util.Map;

/** EMV settings the reader is given, kept by name. */
public class AIDConfig {
    public final Map<String, Object> values = new LinkedHashMap<>();

    public void setAid(byte[] value) {
        values.put("Aid", value);
    }

    public void setAppSelectIndicator(int value) {
        values.put("AppSelectIndicator", value);
    }

    public void setAppVersionNumberTerminal(byte[] value) {
        values.put("AppVersionNumberTerminal", value);
    }

    public void setCoreConfigType(int value) {
        values.put("CoreConfigType", value);
    }

    public void setDefaultDDOL(byte[] value) {
        values.put("DefaultDDOL", value);
    }

    public void setEcCapability(int value) {
        values.put("EcCapability", value);
    }

    public void setEcTransLimit(byte[] value) {
        values.put("EcTransLimit", value);
    }

    public void setMaxTargetPercentageForBiasedRandomSelection(int value) {
        values.put("MaxTargetPercentageForBiasedRandomSelection", value);
    }

    public void setNciccCVMLimit(byte[] value) {
        values.put("NciccCVMLimit", value);
    }

    public void setNciccOffLineFloorLimit(byte[] value) {
        values.put("NciccOffLineFloorLimit", value);
    }

    public void setNciccTransLimit(byte[] value) {
        values.put("NciccTransLimit", value);
    }

    public void setOnLinePinCapability(int value) {
        values.put("OnLinePinCapability", value);
    }

    public void setTacDefault(byte[] value) {
        values.put("TacDefault", value);
    }

    public void setTacDenial(byte[] value) {
        values.put("TacDenial", value);
    }

    public void setTacOnLine(byte[] value) {
        values.put("TacOnLine", value);
    }

    public void setTargetPercentageForRandomSelection(int value) {
        values.put("TargetPercentageForRandomSelection", value);
    }

    public void setTerminalFloorLimit(byte[] value) {
        values.put("TerminalFloorLimit", value);
    }

    public void setThresholdValueForBiasedRandomSelection(byte[] value) {
        values.put("ThresholdValueForBiasedRandomSelection", value);
    }
}
