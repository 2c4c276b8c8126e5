package com.quavirex.poslib.host.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The terminal's parameters from the host, keyed as the host sends them (tag and length, e.g.
 * "03015" for the 15-character card acceptor id). Like the other single-row tables it lives at
 * id 1.
 */
@Entity
public class ConfigData implements Serializable {
    @PrimaryKey
    private int id = 1;
    private Map<String, Object> data = new HashMap<>();

    public ConfigData() {
    }

    public void storeConfigData(String key, Object value) {
        data.put(key, value);
    }

    /**
     * The stored value, or "" when the host sent none under the key.
     */
    public Object getConfigData(String key) {
        Object value = data.get(key);
        return value == null ? "" : value;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
