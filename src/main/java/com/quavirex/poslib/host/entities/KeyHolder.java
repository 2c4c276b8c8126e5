/*
 * Room entity holding a terminal's key set: a master, session, PIN and track-2 key plus a BDK
 * string and a test-platform flag. The fixed primary key of 1 makes it a single-row record. The
 * entity can also hand its keys to TamsKeyHolder.
 */
package com.quavirex.poslib.host.entities;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.quavirex.poslib.TAMS.tams.TamsKeyHolder;

import java.io.Serializable;

@Entity
public class KeyHolder implements Serializable{
    /**
     * Defaults to 1 for every instance, so a new KeyHolder targets the same row as any earlier
     * one.
     */
    @PrimaryKey
    private int id = 1;

    private String masterKey;
    private String sessionKey;
    private String pinKey;
    private boolean isTestPlatform;
    private String BDK;
    private String track2Key;

    /**
     * Room skips this constructor. It sets BDK to an empty string and the test flag to false, and
     * leaves track2Key null.
     */
    @Ignore
    public KeyHolder(String masterKey, String sessionKey, String pinKey) {
        this.masterKey = masterKey;
        this.sessionKey = sessionKey;
        this.pinKey = pinKey;
        this.isTestPlatform = false;
        this.BDK = "";
    }

    /**
     * Room's constructor; isTestPlatform and BDK are then filled through their setters.
     */
    public KeyHolder(String masterKey, String sessionKey, String pinKey, String track2Key){
        this(masterKey, sessionKey, pinKey);
        this.track2Key = track2Key;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getPinKey() {
        return pinKey;
    }

    public String getMasterKey() {
        return masterKey;
    }

    public String getTrack2Key() {
        return track2Key;
    }

    public void setTrack2Key(String track2Key) {
        this.track2Key = track2Key;
    }

    public boolean isTestPlatform() {
        return isTestPlatform;
    }

    public void setTestPlatform(boolean testPlatform) {
        isTestPlatform = testPlatform;
    }

    public String getBDK() {
        return BDK;
    }

    public void setBDK(String BDK) {
        this.BDK = BDK;
    }

    /**
     * Builds a two-element array in a fixed order, track2Key first and sessionKey second, and
     * passes it with masterKey; the order matters to whatever TamsKeyHolder does with the array.
     */
    public TamsKeyHolder getTamsKeyHolder(){
        String[] keys = new String[2];
        keys[0] = track2Key;
        keys[1] = sessionKey;
        return new TamsKeyHolder(masterKey, keys);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
