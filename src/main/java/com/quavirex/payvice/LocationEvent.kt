package com.quavirex.payvice

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Asks for the location permission when it is not granted yet.
 */
class LocationEvent(private val activity: Activity) {

    fun getPermit(context: Context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) return
        val host = context as? Activity ?: activity
        if (host.window != null) {
            ActivityCompat.requestPermissions(host,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), REQUEST_LOCATION)
        }
    }

    companion object {
        const val REQUEST_LOCATION = 199
    }
}
