/*
 * Runs the login screen as the launcher intent starts it, fills in the user and password fields,
 * and follows the activities it starts until it reaches MainActivity, which is then built from
 * that same intent. Both tests depend on the device identifier stored under Helper.IMEI before
 * launch. A known identifier signs straight in, while a new one must first answer an OTP, which
 * the test reads from the server's agent record. SecureStorage is read afterwards to check the
 * token and logged-in flag the flow leaves behind.
 */
package com.quavirex.payvice.login

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.quavirex.payvice.R
import com.quavirex.payvice.activities.MainActivity
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.util.Helper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.quavirex.payvice.StandInApp

/** From the launcher: sign in (and on a new device with the OTP) and reach the main screen. */
@RunWith(RobolectricTestRunner::class)
class LoginFlowTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The cast fails unless the test application is StandInApp, whose server the OTP test reads
     * from.
     */
    private val standIns = (app as StandInApp).standIns

    private fun launcher(): Activity {
        // The !! fails if the manifest declares no launcher activity. The intent is handed to
        // LoginActivity just as the launcher would hand it over.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(LoginActivity::class.java, launch).setup().get()
    }

    private fun signIn(login: Activity, user: String, password: String) {
        login.findViewById<EditText>(R.id.userEdit).setText(user)
        login.findViewById<EditText>(R.id.passwordEdit).setText(password)
        login.findViewById<View>(R.id.signInButton).performClick()
    }

    /**
     * Polls for up to 15 s, idling the main looper between checks so posted callbacks run, then
     * asserts done() so a timeout fails the test.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(done())
    }

    private fun mainScreen(login: Activity): MainActivity {
        var next: Intent? = null
        // the permission request the login screen makes is skipped
        waitFor {
            // nextStartedActivity removes each intent as it is read, so the permission request and
            // anything else started first are drained and skipped. Once MainActivity's intent is
            // found, it is kept in next.
            val started = shadowOf(login).nextStartedActivity
            if (started?.component?.className == MainActivity::class.java.name) next = started
            next != null
        }
        return Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
    }

    @Test
    fun agentSignsInAndSeesTheMainScreenThenLogsOut() {
        // The server already knows this device identifier, so no OTP step is expected.
        SecureStorage.store(Helper.IMEI, "registered-device-01")
        val login = launcher()
        assertEquals(View.GONE, login.findViewById<View>(R.id.quickAirtime).visibility)
        // An empty password must not produce a token.
        signIn(login, "08011112222", "")
        assertTrue(SecureStorage.retrieve(Helper.TOKEN, "").isEmpty())

        signIn(login, "08011112222", "Secret123!")
        val main = mainScreen(login)
        assertTrue(SecureStorage.retrieve(Helper.TOKEN, "").isNotEmpty())
        // Idling lets the main screen's posted work finish before its airtime list is counted.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(4, main.findViewById<RecyclerView>(R.id.airtimeRecyclerView).adapter!!.itemCount)

        // Logging out through the drawer menu starts LoginActivity again and stores false under
        // LOGGED_IN. Because retrieve defaults to true, the key must actually have been written.
        main.navigationView!!.menu.performIdentifierAction(R.id.nav_logout, 0)
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(!SecureStorage.retrieve(Helper.LOGGED_IN, true))
    }

    @Test
    fun newDeviceCompletesTheLoginWithTheOtp() {
        SecureStorage.store(Helper.IMEI, "new-device-02")
        val login = launcher()
        signIn(login, "08033334444", "Bayo@2020")
        // The OTP field appears only after the server answers the sign-in for an unknown device,
        // so the test waits for it.
        waitFor { login.findViewById<View?>(R.id.otpEdit) != null }
        val otp = standIns.server.agents["08033334444"]!!.get("otp").asString
        login.findViewById<EditText>(R.id.otpEdit).setText(otp)
        login.findViewById<Button>(R.id.otpSubmitButton).performClick()
        mainScreen(login)
        // Completing the OTP adds the new identifier to the agent's devices array on the server.
        assertTrue(standIns.server.agents["08033334444"]!!.getAsJsonArray("devices").toString().contains("new-device-02"))
    }
}
