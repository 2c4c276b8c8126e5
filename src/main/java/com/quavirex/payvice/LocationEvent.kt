/*
 * Requests ACCESS_FINE_LOCATION when it is missing, tagging the request with REQUEST_LOCATION.
 */
package com.quavirex.payvice

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/** Asks for the location permission when it is not granted yet. */
class LocationEvent(val activity: Activity) {
    fun getPermit(context: Context) {
        val granted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED
        // Only an Activity can show the prompt, so a plain Context without the permission does
        // nothing.
        if (!granted && context is Activity) {
            ActivityCompat.requestPermissions(context, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_LOCATION)
        }
    }

    companion object {
        /**
         * The code the activity's permission result comes back with.
         */
        const val REQUEST_LOCATION = 234
    }
}
