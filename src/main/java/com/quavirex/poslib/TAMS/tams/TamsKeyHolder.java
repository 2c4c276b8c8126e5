/*
 * Holds a master key string and an array of session key strings set at construction; the getters
 * return the same references the constructor received.
 */
package com.quavirex.poslib.TAMS.tams;

public class TamsKeyHolder {

    private String masterKey;
    private String[] sessionKeys;

    public TamsKeyHolder(String masterKey, String[] sessionKeys) {
        this.masterKey = masterKey;
        this.sessionKeys = sessionKeys;
    }

    public String getMasterKey() {
        return masterKey;
    }

    public String[] getSessionKeys() {
        return sessionKeys;
    }
}
