/*
 * Builds a State snapshot describing the device for reporting. generateState calls each getter
 * once, in the order of State's constructor arguments, and turns the enums and the battery flag
 * into strings. Battery level and charging status both read the sticky battery-changed broadcast.
 * Network type comes from ConnectivityManager, the terminal ID from default shared preferences,
 * and location from the companion, which other code can also call statically. A Double extension
 * rounds coordinates by formatting them to text and parsing that text back.
 */
package com.quavirex.payvice.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.BatteryManager
import android.os.Build
import android.preference.PreferenceManager
import com.quavirex.payvice.LocationEvent
import com.quavirex.payvice.R
import com.quavirex.payvice.models.State
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class PfmStateGenerator(val context: Context) {
    /**
     * Arguments are positional, so their order must match State's constructor. The literal empty
     * string in the seventh slot, and the getters that return empty strings, leave those fields
     * blank.
     */
    fun generateState(): State {
        return State(
            getSerialNumber(),
            getCurrentTime(),
            getBatteryLevel(),
            getChargingStatus().toString(),
            getTerminalId(),
            getCommMethod().toString(),
            "",
            getLocation(context),
            getSignalStrength(),
            getTerminalModelName(),
            getTerminalManufacturer(),
            hasBattery().toString(),
            getSoftwareNumber(),
            getLastTransactionTime(),
            getPads()
        )
    }

    private fun getPads(): String {
        return ""
    }

    private fun hasBattery(): Boolean {
        return true
    }

    private fun getLastTransactionTime(): String {
        return ""

    }

    /**
     * The constant names become the reported text through toString, so renaming a constant changes
     * the value that is sent.
     */
    enum class COMMS_METHOD {
        WIFI, GPRS, OTHERS
    }

    enum class CHARGING_STATUS {
        CHARGING, NOTCHARGING, UNKNOWN, FULLYCHARGED
    }

    private fun getTerminalManufacturer(): String = Build.MANUFACTURER

    private fun getSoftwareNumber(): String {
        return "3.3.1"
    }

    private fun getSignalStrength(): String {
        return ""

    }

    private fun getTerminalModelName(): String {
        return Build.MODEL
    }

    /**
     * Mobile is checked before Wi-Fi, so a device with both connected or connecting reports GPRS.
     * If neither network is connected or connecting, the result is OTHERS.
     */
    private fun getCommMethod(): COMMS_METHOD {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val generalNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)

        if (generalNetwork?.isConnectedOrConnecting == true) return COMMS_METHOD.GPRS

        val wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)

        if (wifiNetwork?.isConnectedOrConnecting == true) return COMMS_METHOD.WIFI

        return COMMS_METHOD.OTHERS
    }

    private fun getTerminalId(): String {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
            context.getString(R.string.key_terminal_id),
            ""
        )
    }

    /**
     * The level check runs before the status check, so a battery at 100 reports FULLYCHARGED even
     * while it is charging. This method never returns UNKNOWN.
     */
    private fun getChargingStatus(): CHARGING_STATUS {
        val status = getBatteryIntent()
        val isCharging = status.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ==
                BatteryManager.BATTERY_STATUS_CHARGING

        // getBatteryLevel fetches the battery broadcast a second time instead of reusing the
        // intent fetched above.
        if (getBatteryLevel() == "100")
            return CHARGING_STATUS.FULLYCHARGED
        return if (isCharging) CHARGING_STATUS.CHARGING
        else CHARGING_STATUS.NOTCHARGING
    }

    /**
     * Registering a null receiver subscribes nothing. It returns the current sticky
     * ACTION_BATTERY_CHANGED intent, which carries the status, level and scale extras.
     */
    private fun getBatteryIntent(): Intent {
        val ifilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        return context.registerReceiver(null, ifilter)
    }

    private fun getBatteryLevel(): String {
        val batteryStatus = getBatteryIntent()

        val level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
        // Integer arithmetic truncates the result. Level 45 on scale 50 gives 4500 / 50 = 90, and
        // level 1 on scale 3 gives 100 / 3 = 33.
        return (level * 100 / scale).toString()
    }

    private fun getCurrentTime(): String {
        val c = Calendar.getInstance()
        // Fourteen digits with no separators, on a 24-hour clock in the default time zone.
        // Locale.ENGLISH keeps the digits ASCII whatever the device language is.
        return SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(c.time)
    }

    private fun getSerialNumber(): String = Build.SERIAL

    companion object {

        /**
         * With justLongandLat set, the result is "longitude,latitude" in that order; otherwise it
         * is brace text with longitude first. Both cases fall back to latitude-first zero text
         * when no fix is found. getUserLocation is called twice, and the fix from the second call
         * is the one printed.
         */
        fun getLocation(context: Context, justLongandLat: Boolean = false): String {
            return if (getUserLocation(context) != null) {
                val userLocation = getUserLocation(context)

                if (justLongandLat)
                    "${userLocation?.longitude},${userLocation?.latitude}"
                else "{longitude: ${userLocation?.longitude}, latitude: ${userLocation?.latitude} }"
            } else "{latitude: 0.0, longitude: 0.0}"
        }

        /**
         * Same lookup without the flag, but latitude comes first and each coordinate is rounded to
         * four places, so 6.52438 prints as 6.5244.
         */
        @JvmStatic
        @SuppressLint("MissingPermission")
        fun getLocation(context: Context): String {
            return if (getUserLocation(context) != null) {
                val userLocation = getUserLocation(context)

                "{latitude: ${userLocation?.latitude?.roundTo(4)}, longitude: ${userLocation?.longitude?.roundTo(
                    4
                )}}"
            } else "{latitude: 0.0, longitude: 0.0}"
        }

        /**
         * Both branches scan every provider, enabled or not, and return the first non-null
         * last-known fix, or null if no provider has one. When StringUtils.isLocationOn is false,
         * getPermit on a new LocationEvent runs before the same scan.
         */
        fun getUserLocation(context: Context): Location? {
            // location services are on
            if (StringUtils.isLocationOn(
                    context
                )
            ) {
                var location: Location? = null
                val locationManager =
                    context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                val providers = locationManager.getProviders(false)
                // The order of the provider list decides which fix wins. Age and accuracy are not
                // compared.
                for (provider in providers) {
                    location = locationManager.getLastKnownLocation(provider)
                    if (location != null)
                        break
                }
                return location
            } else {
                LocationEvent(Activity()).getPermit(
                    context
                )

                var location: Location? = null
                val locationManager =
                    context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                val providers = locationManager.getProviders(false)
                for (provider in providers) {
                    location = locationManager.getLastKnownLocation(provider)
                    if (location != null)
                        break
                }
                return location
            }
        }
    }

    val REQUEST_ACCESS_COARSE_LOCATION = 234
}

/**
 * String formatting rounds half up, then the text is parsed back, so 3.14159.roundTo(2) goes
 * through "3.14" and gives 3.14.
 */
fun Double.roundTo(n: Int): Double {
    return "%.${n}f".format(this).toDouble()
}
