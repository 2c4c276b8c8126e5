package com.quavirex.payvicegamesdk;

import com.quavirex.payvice.util.Prefs;

import java.util.Map;

/** Requests to the TAMS web API; the address comes from the "tams_url" setting, with url as default. */
public class Requests {

    public static TamsResponse processRequest(String url, Map<String, String> params) {
        return new TamsRequestProcessor().processRequest(Prefs.setting(Prefs.TAMS_URL, url), params);
    }
}
