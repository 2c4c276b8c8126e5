package com.quavirex.payvice.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings (default SharedPreferences). The server addresses the code names are read
 * from here, each with the code's address as default, so a run can point the app at another host.
 */
public class Prefs {
    public static final String RETROFIT_BASE_URL = "retrofit_base_url";
    public static final String PAYVICE_BASE_URL = "payvice_base_url";
    public static final String GENESIS_URL = "genesis_url";
    public static final String TAMS_URL = "tams_url";
    public static final String CTMS_URL = "ctms_url";
    public static final String TRANSFER_BASE_URL = "transfer_base_url";

    private static SharedPreferences current;

    public Prefs(Context context) {
        current = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /** The setting under key, or defaultValue when it is unset (or no Prefs was made yet). */
    public static String setting(String key, String defaultValue) {
        String value = current == null ? null : current.getString(key, null);
        return value == null || value.isEmpty() ? defaultValue : value;
    }
}
