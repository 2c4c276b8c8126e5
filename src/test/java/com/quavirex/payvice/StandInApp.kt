package com.quavirex.payvice

import android.preference.PreferenceManager
import standin.StandIns

/**
 * The Application the tests and the start command run (robolectric.properties): as on a phone, the
 * server settings are saved before the app starts, here pointing at the stand-ins started first.
 */
class StandInApp : App() {
    lateinit var standIns: StandIns

    override fun onCreate() {
        standIns = StandIns.start()
        standIns.pointAt(PreferenceManager.getDefaultSharedPreferences(this))
        super.onCreate()
    }

    override fun onTerminate() {
        standIns.stop()
        super.onTerminate()
    }
}
