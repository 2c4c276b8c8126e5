package com.quavirex.payvice.payviceservices;

import com.quavirex.payvice.commons.VasResult;

import java.util.Map;

/** One TAMS web API transaction (e.g. op EXCHANGE): the parameters are sent when processed. */
public class VasTransactionManager {
    private final String url;
    private final Map<String, String> params;

    public VasTransactionManager(String url, Map<String, String> params) {
        this.url = url;
        this.params = params;
    }

    public VasResult processTransaction() throws Exception {
        return Requests.processRequest(url, params);
    }
}
