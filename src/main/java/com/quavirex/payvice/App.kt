/*
 * Sets up process-wide services when the app starts and hands them to the rest of the app through
 * lazy properties and getters. onCreate initialises Firebase, the preferences wrapper, the VAS
 * service handle, secure storage and push notifications, in that order. The two Room databases and
 * the host interactor are only built on first access. The host interactor's host type is read from
 * default shared preferences at that moment, so a later change to that setting has no effect until
 * the process restarts.
 */
package com.quavirex.payvice

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import androidx.room.Room

import com.commonsware.cwac.saferoom.SafeHelperFactory
import com.google.firebase.FirebaseApp
import com.quavirex.payvice.data.source.local.AppDB
import com.quavirex.payvice.onesignal.NotificationHandler
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.util.Prefs
import com.quavirex.payvice.util.StringUtils
import com.quavirex.poslib.ISO.GTMS.GtmsHost
import com.quavirex.poslib.ISO.POSVAS.PosvasHost
import com.quavirex.poslib.TAMS.TamsHost
import com.quavirex.poslib.host.Host
import com.quavirex.poslib.host.HostInteractor
import com.quavirex.poslib.host.dao.PosLibDatabase
import com.lornetro.richard.payviceconnect.wrapper.PayviceServices
import com.onesignal.OneSignal

open class App : MultiDexApplication() {

    /**
     * Stays null until onCreate runs, so getPrefs throws before then; setPrefs can swap in another
     * instance afterwards.
     */
    private var prefs: Prefs? = null

    val TAG = "app_pit_ogl"

    /**
     * Payvice Global SDK
     */
    internal var vasRequestHandler: PayviceServices? = null

    val passPhrase: CharArray = "DB_PASSPHRASE_PLACEHOLDER".toCharArray()
    /**
     * Builds the open-helper factory from passPhrase; database uses it so that the app database
     * file is opened encrypted.
     */
    val helperFactory: SafeHelperFactory = SafeHelperFactory(passPhrase)



    /**
     * The encrypted database is opened on first access rather than at startup, and the same
     * instance is returned after that.
     */
    val database: AppDB by lazy {
        Room.databaseBuilder(this, AppDB::class.java, "app_payvice.db")
            .openHelperFactory(helperFactory)
            .build()
    }

    /**
     * No helper factory is given here, so this database is not opened through the encrypted
     * factory. If the schema version changes and no migration exists, Room drops and recreates the
     * tables, losing stored rows such as the key holder.
     */
    val posLibDatabase: PosLibDatabase by lazy {
        Room.databaseBuilder(this, PosLibDatabase::class.java, "poslib.db")
                .fallbackToDestructiveMigration()
                .build()
    }

    private val sharedPreferences: SharedPreferences by lazy { PreferenceManager.getDefaultSharedPreferences(this) }


    val hostInteractor: HostInteractor by lazy {
        // "POSVAS" selects PosvasHost and "TAMS" selects TamsHost; a missing setting reads as ""
        // and, like any other value, falls to GtmsHost.
        val host: Host = when (sharedPreferences.getString(getString(R.string.key_host_type), "")) {
            "POSVAS" -> PosvasHost(this)
            "TAMS" -> TamsHost(this)
            else -> GtmsHost(this)
        }

        HostInteractor.getInstance(host)
    }


    override fun onCreate() {
        super.onCreate()
        // Firebase is initialised before anything else, ahead of the other services set up below.
        FirebaseApp.initializeApp(this)

        prefs = Prefs(this)

        vasRequestHandler = PayviceServices.getInstance(this)
        MultiDex.install(this)

        // store values
        SecureStorage.init(this)
                .setEncryptionMethod(
                        SecureStorage.Builder.EncryptionMethod.ENCRYPTED)
                .setPassword("SECURE_STORAGE_PASSWORD_PLACEHOLDER")
                .setStoreName(TAG)
                .build()


        StringUtils.getSsKey(this)

        //OneSignal support initialized
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .setNotificationOpenedHandler(NotificationHandler(applicationContext))
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init()

    }

    /**
     * The !! throws a NullPointerException if this is called before onCreate has assigned the
     * handler.
     */
    fun getVasRequestHandler(): PayviceServices {
        return vasRequestHandler!!
    }


    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installs MultiDex while the base context is attached, which happens before onCreate
        // runs.
        MultiDex.install(this)
    }

    fun getPrefs(): Prefs {
        // The !! throws a NullPointerException if this is read before onCreate or after setPrefs
        // is given no value.
        return prefs!!
    }

    fun getDb(): AppDB {
        return database
    }

    fun setPrefs(prefs: Prefs) {
        this.prefs = prefs
    }
}
