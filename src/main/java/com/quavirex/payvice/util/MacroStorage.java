/*
 * Saves a virtual account's login state after sign-in. Identity, wallet, terminal, password and
 * user key go to SecureStorage. Balance, a download-balance flag, login time and history serial go
 * to app preferences through Helper. The username is cut from the script text.
 */
package com.quavirex.payvice.util;

import android.content.Context;

import com.quavirex.payvice.securestorage.SecureStorage;

/**
 * Storage for Macro (Virtual account) information
 */
public class MacroStorage {


    /**
     * Save user's virtual account information
     */
    public void store(Context context, String script, String walletId, String terminalId, String password, String userKey, String balance) {

        // Takes the text before the character that precedes the first "macro", so "jdoe_macro"
        // gives "jdoe"; if "macro" is absent or at index 0 the end index is negative and substring
        // throws before anything is stored.
        String payviceUsername = script.substring(0, script.indexOf("macro") - 1);

        SecureStorage.store(Helper.USERNAME, payviceUsername);
        SecureStorage.store(Helper.USER_ID, walletId);
        SecureStorage.store(Helper.LOGGED_IN, true);
        SecureStorage.store(Helper.TERMINAL_ID, terminalId);
        SecureStorage.store(Helper.STORED_PASSWORD, password);
        SecureStorage.store(Helper.USER_KEY, userKey);
        Helper.savePreference(context.getApplicationContext(), Helper.BALANCE, balance);
        Helper.savePreference(context.getApplicationContext(), Helper.DOWNLOAD_BALANCE, true);
        String loginTime = Helper.getLogInTime();
        Helper.savePreference(context.getApplicationContext(), Helper.LOG_IN_TIME, loginTime);
        // LAST_LOGGED_IN is written only when no value exists yet, so later calls leave the first
        // recorded login time in place while LOG_IN_TIME is overwritten each time.
        if (Helper.getPreference(context.getApplicationContext(), Helper.LAST_LOGGED_IN, null) == null) {
            Helper.savePreference(context.getApplicationContext(), Helper.LAST_LOGGED_IN, loginTime);
        }
        Helper.savePreference(context.getApplicationContext(), Helper.HISTORY_SERIAL, "");


    }


}
