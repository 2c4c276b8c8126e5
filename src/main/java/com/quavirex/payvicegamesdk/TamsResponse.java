/*
 * Carries the outcome of one TAMS request along with its code, message and related values; being
 * Serializable, it can be put into an Intent or Bundle.
 */
package com.quavirex.payvicegamesdk;

import java.io.Serializable;

/** The answer of a TAMS request (see TamsRequestProcessor): result 0 is APPROVED. */
public class TamsResponse implements Serializable {
    public enum Status { APPROVED, DECLINED }

    /**
     * With these defaults, a response built from a message alone counts as declined with code -1.
     */
    public Status result = Status.DECLINED;
    public int resultCode = -1;
    public String message = "";
    public String balance = "";
    public String macrosTID = "";
    public String key = "";

    public TamsResponse(String message) {
        this.message = message;
    }

    public Status getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }
}
