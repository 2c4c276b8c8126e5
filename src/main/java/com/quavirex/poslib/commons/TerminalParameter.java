package com.quavirex.poslib.commons;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named values of a TAMS reply.
 */
public class TerminalParameter {
    private final Map<String, String> parameters = new LinkedHashMap<>();

    public void setParameter(String name, String value) {
        parameters.put(name, value);
    }

    /**
     * "" when the reply had no such value.
     */
    public String getParameter(String name) {
        String value = parameters.get(name);
        return value == null ? "" : value;
    }
}
