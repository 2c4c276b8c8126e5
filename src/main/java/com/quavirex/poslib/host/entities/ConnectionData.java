/*
 * Room entity holding one terminal's host connection settings and a message sequence counter. The
 * default primary key of 1 means that, unless setId changes it, every instance maps to the same
 * single row.
 */
package com.quavirex.poslib.host.entities;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.io.Serializable;

@Entity
public class ConnectionData implements Serializable {

    /**
     * Fixed at 1 by default, so an insert with a replace policy overwrites the previous settings.
     */
    @PrimaryKey
    private int id = 1;

    private String ipAddress = "";
    private String terminalID = "";
    private int ipPort = 0;
    private boolean isSSL = true;
    private int sequenceNumber;

    /**
     * Room ignores this constructor; it always starts the sequence at 1.
     */
    @Ignore
    public ConnectionData(@NonNull String tid, @NonNull String ipAddress, int port, boolean isSSL){
        this.ipAddress = ipAddress;
        this.terminalID = tid;
        this.ipPort = port;
        this.isSSL = isSSL;
        this.sequenceNumber = 1;
    }

    /**
     * Room builds rows through this constructor. It first sets the counter to 1 and then
     * overwrites it, and a null sequenceNumber throws NullPointerException on unboxing.
     */
    public ConnectionData(@NonNull String terminalID, @NonNull String ipAddress, int ipPort, boolean isSSL, Integer sequenceNumber){
        this(terminalID, ipAddress, ipPort, isSSL);
        this.sequenceNumber = sequenceNumber;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getTerminalID() {
        return terminalID;
    }

    public int getIpPort() {
        return ipPort;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    /**
     * Increments first and returns the new value, so a counter at 1 returns 2 and then holds 2.
     */
    public int getAndIncrementSequenceNumber() {
        return ++sequenceNumber;
    }

    /**
     * Puts the counter back to 1, the same value the constructors start from.
     */
    public void resetSequenceNumber() { this.sequenceNumber=1; }

    public boolean isSSL() {
        return isSSL;
    }

    public void setSSL(boolean SSL) {
        isSSL = SSL;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

}
