package com.quavirex.payvice

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.quavirex.payvice.activities.MainActivity
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.util.Helper
import java.util.UUID

/** The device id the server registers devices by, and the location (permission) checks. */
object IMEIAndLocationListener {
    private val PERMISSIONS = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE)

    /**
     * Gives the device id (kept under Helper.IMEI: the Android id, or a generated one where the
     * device gives none) and whether location is on; asks for the permissions when missing.
     */
    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getIdAndCheckLocation(activity: Activity): Pair<String, Boolean> {
        var id: String = SecureStorage.retrieve(Helper.IMEI, "")
        if (id.isBlank()) {
            id = Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
            if (id.isBlank()) id = UUID.randomUUID().toString().replace("-", "")
            SecureStorage.store(Helper.IMEI, id)
        }
        if (PERMISSIONS.any { ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, MainActivity.LOCATION_IMEI_REQUEST)
        }
        val manager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        val locationOn = manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
        return Pair(id, locationOn)
    }

    /**
     * After a refusal: explain and ask again (permissionRequestCode) when Android still lets the
     * app ask, else send the user to the app's settings (settingsRequestCode).
     */
    @JvmStatic
    fun shouldRequestPermissionAgain(activity: Activity, showRationale: Boolean, settingsRequestCode: Int, permissionRequestCode: Int) {
        val message = activity.getString(R.string.app_name) + " needs your location and device id to secure your account"
        AlertDialog.Builder(activity).setTitle("Permission Required").setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                if (showRationale) ActivityCompat.requestPermissions(activity, PERMISSIONS, permissionRequestCode)
                else activity.startActivityForResult(
                    android.content.Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        android.net.Uri.fromParts("package", activity.packageName, null)), settingsRequestCode)
            }.show()
    }
}
