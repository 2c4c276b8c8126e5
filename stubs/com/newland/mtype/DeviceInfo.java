// Stand-in for the Newland mPOS device SDK (no registry serves it): only the members the app calls.
package com.newland.mtype;

import java.util.HashMap;
import java.util.Map;

/** What the reader reports about itself. */
public class DeviceInfo {
    public final Map<String, Object> values = new HashMap<>();

    public String getAppVer() {
        return (String) values.get("AppVer");
    }

    public String getBootVersion() {
        return (String) values.get("BootVersion");
    }

    public String getFirmwareVer() {
        return (String) values.get("FirmwareVer");
    }

    public String getCSN() {
        return (String) values.get("CSN");
    }

    public String getCustomSN() {
        return (String) values.get("CustomSN");
    }

    public String getKSN() {
        return (String) values.get("KSN");
    }

    public String getUdid() {
        return (String) values.get("Udid");
    }

    public String getVID() {
        return (String) values.get("VID");
    }

    public String getSN() {
        return (String) values.get("SN");
    }

    public boolean isDUKPTkeyLoaded() {
        return Boolean.TRUE.equals(values.get("DUKPTkeyLoaded"));
    }

    public boolean isFactoryModel() {
        return Boolean.TRUE.equals(values.get("FactoryModel"));
    }

    public boolean isMainkeyLoaded() {
        return Boolean.TRUE.equals(values.get("MainkeyLoaded"));
    }

    public boolean isWorkingkeyLoaded() {
        return Boolean.TRUE.equals(values.get("WorkingkeyLoaded"));
    }

    public boolean isSupportAudio() {
        return Boolean.TRUE.equals(values.get("SupportAudio"));
    }

    public boolean isSupportBlueTooth() {
        return Boolean.TRUE.equals(values.get("SupportBlueTooth"));
    }

    public boolean isSupportICCard() {
        return Boolean.TRUE.equals(values.get("SupportICCard"));
    }

    public boolean isSupportOffLine() {
        return Boolean.TRUE.equals(values.get("SupportOffLine"));
    }

    public boolean isSupportMagCard() {
        return Boolean.TRUE.equals(values.get("SupportMagCard"));
    }
}
