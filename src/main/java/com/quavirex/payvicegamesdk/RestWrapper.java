/*
 * Collects a URL, query parameters, headers and an optional body, then sends one request through
 * the HttpRequest library and returns the response text. Parameters and headers build up across
 * calls to the set and add methods, while setBody replaces the body.
 */
package com.quavirex.payvicegamesdk;

import com.dg.http.HttpRequest;

import java.util.HashMap;
import java.util.Map;

class RestWrapper {
    public enum Request {
        GET, POST, PUT
    }

    private String url;

    private Map<String, String> params; //request parameters
    private Map<String, String> headers; //request headers

    private byte[] body; //request body

    /**
     * Both maps are created here, so the null checks in processRequest always pass and the maps
     * are handed on even when empty.
     */
    public RestWrapper(String baseUrl) {
        url = baseUrl;
        headers = new HashMap<>();
        params = new HashMap<>();
    }

    public void setParams(Map<String, String> params) {
        this.params.putAll(params);
    }

    public void addParam(String key, String value) {
        // A null key is skipped without error; a null value is stored.
        if (key != null) params.put(key, value);
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers.putAll(headers);
    }

    public void addHeader(String key, String value) {
        if (key != null) headers.put(key, value);
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public String processRequest(Request method) throws Exception {
        HttpRequest request = new HttpRequest(url, method.name());
        request.setChunkedStreamingModeSize();
        // Connect timeout is 90 seconds and read timeout is 60 seconds.
        request.setConnectTimeout(90000);
        request.setReadTimeout(60000);

        if (body != null) {
            request.setRequestBody(body);
        }

        if (params != null) {
            request.setParams(params);
        }


        if (headers != null) {
            request.setHeaders(headers);
        }

        return request.getResponse().getResponseText();
    }
}
