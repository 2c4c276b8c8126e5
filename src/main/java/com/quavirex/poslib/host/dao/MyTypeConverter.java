/*
 * Gives Room conversions for types SQLite cannot store directly. Maps become JSON text through
 * Gson and back, and Host.TransactionType is stored as its constant name. Each pair must stay the
 * inverse of the other for stored values to round-trip.
 */
package com.quavirex.poslib.host.dao;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavirex.poslib.host.Host;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class MyTypeConverter {

    @TypeConverter
    public static Map<String, Object> hashMapFromJsonString(String json) {
        // TypeToken keeps the generic map type at runtime. With Object values, Gson reads JSON
        // numbers back as Double, so a stored 5 comes back as 5.0.
        Type type = new TypeToken<HashMap<String, Object>>() {}.getType();
        return new Gson().fromJson(json, type);
    }

    @TypeConverter
    public static String hashMapToJsonString(Map<String, Object> map) {
        return new Gson().toJson(map);
    }

    @TypeConverter
    public static Host.TransactionType transactionTypeFromString(String value) {
        // Rows hold the constant name, so renaming a constant makes valueOf throw
        // IllegalArgumentException for rows written before the rename.
        return Host.TransactionType.valueOf(value);
    }

    @TypeConverter
    public static String transactionTypeToString(Host.TransactionType transactionType) {
        return transactionType.name();
    }
}
