// Stand-in for com.dg.http.HttpRequest, which no registry serves: one HTTP call over
// HttpURLConnection with the members RestWrapper calls.
package com.dg.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpRequest {
    private final String url;
    private final String method;
    private int connectTimeout, readTimeout;
    private boolean chunked;
    private byte[] body;
    private Map<String, String> params, headers;

    public HttpRequest(String url, String method) {
        this.url = url;
        this.method = method;
    }

    public void setChunkedStreamingModeSize() { chunked = true; }
    public void setConnectTimeout(int timeout) { connectTimeout = timeout; }
    public void setReadTimeout(int timeout) { readTimeout = timeout; }
    public void setRequestBody(byte[] body) { this.body = body; }
    public void setParams(Map<String, String> params) { this.params = params; }
    public void setHeaders(Map<String, String> headers) { this.headers = headers; }

    public Response getResponse() throws Exception {
        StringBuilder query = new StringBuilder();
        if (params != null) for (Map.Entry<String, String> e : params.entrySet()) {
            query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        String target = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        if (headers != null) for (Map.Entry<String, String> e : headers.entrySet()) connection.setRequestProperty(e.getKey(), e.getValue());
        if (body != null) {
            if (chunked) connection.setChunkedStreamingMode(0);
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) { out.write(body); }
        }
        InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; in != null && (n = in.read(buffer)) > 0; ) text.write(buffer, 0, n);
        return new Response(text.toString("UTF-8"));
    }

    public static class Response {
        private final String text;
        Response(String text) { this.text = text; }
        public String getResponseText() { return text; }
    }
}
