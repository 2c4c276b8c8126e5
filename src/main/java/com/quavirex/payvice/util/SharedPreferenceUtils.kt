/*
 * Gathers terminal and account settings behind one object. Network and terminal values come from
 * default shared preferences keyed by string resources. Session key, wallet ID, passwords, phone
 * and username come from SecureStorage under Helper constants. Getters fall back to an empty
 * string when a key is absent, and the SecureStorage getters read without using their context
 * argument.
 */
package com.quavirex.payvice.util

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.quavirex.payvice.R
import com.quavirex.payvice.securestorage.SecureStorage

object SharedPreferenceUtils {
    fun getSharedPreferences(context: Context): SharedPreferences {
        return PreferenceManager.getDefaultSharedPreferences(context)
    }

    fun getTerminalId(context: Context): String? {
        return getSharedPreferences(context).getString(
            context.getString(R.string.key_terminal_id),
            ""
        )
    }

    fun getIpAddress(context: Context): String? {
        return getSharedPreferences(context).getString(
            context.getString(R.string.key_ip_address),
            ""
        )
    }

    fun getSessionKey(context: Context): String? {
        return SecureStorage.retrieve(Helper.SESSION_KEY, "")
    }

    fun getPort(context: Context): String? {
        return getSharedPreferences(context).getString(
            context.getString(R.string.key_pref_port),
            ""
        )
    }

    /**
     * Returns true only when the stored port type is exactly "SSL". A missing key, or any other
     * text including a different letter case, gives false.
     */
    fun isSsl(context: Context): Boolean {
        return getSharedPreferences(context).getString(
            context.getString(R.string.key_pref_port_type),
            ""
        ) == "SSL"
    }

    /**
     * Reads the SecureStorage entry stored under Helper.TERMINAL_ID. That entry is separate from
     * the preference value that getTerminalId returns.
     */
    fun getPayviceWalletId(context: Context): String? {
        return SecureStorage.retrieve(Helper.TERMINAL_ID, "")
    }

    fun getPlainPassword(context: Context): String? {
        return SecureStorage.retrieve(Helper.PLAIN_PASSWORD, "")
    }

    fun getUserPhone(context: Context): String? {
        return SecureStorage.retrieve(Helper.USER_PHONE, "")
    }

    fun getPayvicePassword(context: Context): String? {
        return SecureStorage.retrieve(Helper.STORED_PASSWORD, "")
    }

    fun getPayviceUsername(context: Context): String? {
        return SecureStorage.retrieve(Helper.USER_ID, "")
    }

    /**
     * Returns false until setIsTerminalPrepped has stored a value.
     */
    fun getIsTerminalPrepped(context: Context): Boolean {
        return getSharedPreferences(context).getBoolean(
            context.getString(R.string.key_is_terminal_prepped), false
        )
    }

    /**
     * apply commits to memory at once and writes to disk in the background, so an immediate
     * getIsTerminalPrepped already sees the new value.
     */
    fun setIsTerminalPrepped(context: Context, isTerminalPrepped: Boolean) {
        getSharedPreferences(context).edit().putBoolean(
            context.getString(R.string.key_is_terminal_prepped),
            isTerminalPrepped
        ).apply()
    }

    /**
     * Uses the literal key notification_user rather than a string resource, matching
     * saveNotificationUser. It returns a fixed default name when nothing has been saved.
     */
    fun getNotificationUser(context: Context): String? {
        return getSharedPreferences(context).getString("notification_user", "ajocard")
    }

    fun saveNotificationUser(context: Context, user: String) {
        val preferences = getSharedPreferences(context)
        val edit = preferences.edit()
        // putString and apply run on the editor as receiver, so the change is committed in a
        // single apply.
        edit.run {
            putString("notification_user", user)
            apply()
        }
    }

    val device = "payviceagent"
}
