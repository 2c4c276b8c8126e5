package com.quavirex.payvice.commons;

/** The answer of a TAMS web-API request (see payviceservices.Requests). */
public class VasResult {
    public enum Result { APPROVED, DECLINED }

    public Result result = Result.DECLINED;
    public int resultCode = -1;
    public String message = "";
    public String balance = "";
    public String macrosTID = "";
    public String key = "";

    public VasResult(String message) {
        this.message = message;
    }
}
