package com.quavirex.payvice

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.EditText

import com.quavirex.payvice.util.SharedPreferenceUtils

/**
 * Prompts for the notification username, prefilled with the value already saved in shared
 * preferences.
 */
private fun setNotifyReceiver(context: Context) {
    val view = LayoutInflater.from(context).inflate(R.layout.content_enter_user, null)
    val notificationUser = view.findViewById<EditText>(R.id.user)

    notificationUser.setText(SharedPreferenceUtils.getNotificationUser(context))

    AlertDialog.Builder(context)
            .setTitle("Enter Notification Username")
            .setPositiveButton("Set") { di, _ ->
                when {
                    // Empty input shows an error on the field; only non-empty text is saved.
                    notificationUser.text.isEmpty() -> notificationUser.error = "Please enter Username"
                    else -> {
                        SharedPreferenceUtils.saveNotificationUser(context, notificationUser.text.toString())
                        di.dismiss()
                    }
                }
            }
            .setNegativeButton("Cancel") { di, _ ->
                di.dismiss()
            }
            .show()
}
