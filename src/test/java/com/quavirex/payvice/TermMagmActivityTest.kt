/*
 * Checks terminal preparation against a local CardHost. The host type, IP address and port are
 * saved in preferences, terminal 2070PV01 is entered and the prep button is pressed. The test
 * polls the status text for up to 10 seconds. It then checks that the host interactor chose the
 * POSVAS host, and that the "03015" parameter, the master key and the port all reached the
 * library's database.
 */
package com.quavirex.payvice

import android.os.Looper
import android.preference.PreferenceManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.CardHost

@RunWith(RobolectricTestRunner::class)
class TermMagmActivityTest {
    /**
     * Started as the test instance is built, so each test gets its own host; port() supplies the
     * port that must go into the preferences.
     */
    private val cardHost = CardHost(0).start()

    @After
    fun stop() = cardHost.stop()

    @Test
    fun prepTerminalStoresKeysAndParameters() {
        val app = RuntimeEnvironment.getApplication() as App
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString(app.getString(R.string.key_host_type), "POSVAS")
            .putString(app.getString(R.string.key_ip_address), "127.0.0.1")
            .putString(app.getString(R.string.key_pref_port), cardHost.port().toString()).commit()
        val activity = Robolectric.buildActivity(TermMagmActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.terminal_id).setText("2070PV01")
        activity.findViewById<Button>(R.id.btn_prep_terminal).performClick()

        val status = activity.findViewById<TextView>(R.id.prep_status)
        val deadline = System.currentTimeMillis() + 10000
        while (!status.text.startsWith("Terminal prepped") && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals("Terminal prepped for QUAVIREX POSVAS AGENT  LA           LANG", status.text.toString())
        // host is a private field, so it is read by reflection.
        assertTrue(app.hostInteractor.javaClass.getDeclaredField("host").apply { isAccessible = true }.get(app.hostInteractor) is com.quavirex.poslib.ISO.POSVAS.PosvasHost)
        // Room rejects queries on the main thread by default, so the reads run on a worker thread;
        // get() waits and rethrows a failed assertion wrapped in an ExecutionException, so the
        // test still fails.
        java.util.concurrent.Executors.newSingleThreadExecutor().submit {
            assertEquals("2070LA000000102", app.posLibDatabase.configDataDao.get().getConfigData("03015"))
            // The stored master key goes through getMasterKey before it is compared with the key
            // the card host holds for this terminal.
            assertEquals(cardHost.keys["2070PV01"]!!.master,
                com.quavirex.poslib.ISO.POSVAS.PosvasKeyProcessor.getMasterKey(app.posLibDatabase.keyHolderDao.get().masterKey, false))
            assertEquals(cardHost.port(), app.posLibDatabase.connectionDataDao.get().ipPort)
        }.get()
    }
}
