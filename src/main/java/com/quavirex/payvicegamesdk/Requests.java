package com.quavirex.payvicegamesdk;

import com.quavirex.payvice.util.Prefs;

import java.util.HashMap;
import java.util.Map;

/** Requests to the TAMS web API; the address comes from the "tams_url" setting, with url as default. */
public class Requests {

    public static TamsResponse processRequest(String url, Map<String, String> params) {
        return new TamsRequestProcessor().processRequest(Prefs.setting(Prefs.TAMS_URL, url), params);
    }

    /** Asks TAMS whether encryptedPin (the prepared PIN) is this user's transaction PIN. */
    public static boolean verifyUserPin(String userId, String walletId, String encryptedPin) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "TAMS_VERIFY_PIN");
        params.put("userid", userId);
        params.put("termid", walletId);
        params.put("pin", encryptedPin);
        return processRequest("", params).result == TamsResponse.Status.APPROVED; // the "tams_url" setting names the server
    }
}
