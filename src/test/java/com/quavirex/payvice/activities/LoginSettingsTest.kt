/*
 * Exercises LoginSettingsActivity's code-based recovery flows against a local VasServer with the
 * login and registration routes, under a plain Application. setUp initialises SecureStorage and
 * Prefs and points the TAMS URL at the server. answerTo clicks a button and returns the message of
 * the next new alert that is not a progress dialog. login() calls LoginPresenterImpl directly and
 * collects what its view model reports. One test resets the password and PIN with a sent code; the
 * other links the device with a code and a new password. Both end by logging in.
 */
package com.quavirex.payvice.activities

import android.app.AlertDialog
import android.app.Application
import android.app.ProgressDialog
import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.widget.EditText
import androidx.lifecycle.LiveData
import com.quavirex.payvice.R
import com.quavirex.payvice.baseimpl.interactor.LoginInteractorImpl
import com.quavirex.payvice.baseimpl.presenter.LoginPresenterImpl
import com.quavirex.payvice.baseimpl.viewmodel.LoginViewModel
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.util.Helper
import com.quavirex.payvice.util.Prefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import standin.LoginRoutes
import standin.RegisterRoutes
import standin.VasServer

/** Recovering access from the login screen's "recover" button, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LoginSettingsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Built with the test instance, so each test gets fresh agent records; tearDown stops it.
     */
    private val server = VasServer(0).also { LoginRoutes.register(it); RegisterRoutes.register(it) }.start()

    @Before
    fun setUp() {
        SecureStorage.init(app).setPassword("test").setStoreName("test_store").build()
        Prefs(app)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(Prefs.TAMS_URL, server.url() + "tams/webapi").commit()
    }

    @After
    fun tearDown() = server.stop()

    private fun waitFor(done: () -> Boolean) {
        // Same polling as elsewhere, with a 10-second limit; the final assert turns a timeout into
        // a failure.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(done())
    }

    /** Clicks, then waits for the dialog with the server's answer and gives its message. */
    private fun answerTo(activity: LoginSettingsActivity, button: Int): String {
        // The dialog shown before the click is remembered, so the wait ends only on a new dialog.
        // ProgressDialog is itself an AlertDialog, so it is excluded explicitly, since one may
        // show while the request runs.
        val before = ShadowAlertDialog.getLatestAlertDialog()
        activity.findViewById<android.view.View>(button).performClick()
        waitFor { ShadowAlertDialog.getLatestAlertDialog().let { it != before && it !is ProgressDialog } }
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
    }

    private fun type(activity: LoginSettingsActivity, vararg fields: Pair<Int, String>) =
        fields.forEach { (id, text) -> activity.findViewById<EditText>(id).setText(text) }

    private fun login(userId: String, password: String): List<String?> {
        val view = LoginViewModel()
        val events = mutableListOf<String?>()
        // observeForever needs no lifecycle owner. Success adds "success" and each message adds
        // its text; the wait stops at the first event, so the assertions expect a single entry.
        view.onLoginSuccess.observeForever { events.add("success") }
        view.onLoginMessage.observeForever { events.add(it) }
        LoginPresenterImpl(LoginInteractorImpl(app), view).login(userId, password, SecureStorage.retrieve(Helper.IMEI, ""), "{}")
        waitFor { events.isNotEmpty() }
        return events
    }

    @Test
    fun agentResetsThePasswordWithTheCodeAndLogsInWithTheNewOne() {
        // These two preferences mark the user for reset, and the activity fills userEdit from
        // ID_TO_RESET.
        Helper.savePreference(app, Helper.PASSWORD_IS_RESET, true)
        Helper.savePreference(app, Helper.ID_TO_RESET, "08011112222")
        val activity = Robolectric.buildActivity(LoginSettingsActivity::class.java,
            Intent(app, LoginSettingsActivity::class.java).putExtra("link device", 0)).setup().get()
        // the login screen's marked user is filled in
        assertEquals("08011112222", activity.findViewById<EditText>(R.id.userEdit).text.toString())
        assertTrue(answerTo(activity, R.id.sendCodeButton).startsWith("A reset code has been sent"))
        val agent = server.agents["08011112222"]!!
        // The code is read from the agent record the server wrote when it sent the code.
        val code = agent.get("resetCode").asString
        type(activity, R.id.codeEdit to "99999999", R.id.passwordEdit to "NewPass#2024", R.id.pinEdit to "2468")
        // The wrong code must be refused first; the other fields stay filled, so only codeEdit
        // changes before the second submit.
        assertEquals("Invalid reset code", answerTo(activity, R.id.submitButton))
        type(activity, R.id.codeEdit to code)
        assertEquals("Your password has been reset", answerTo(activity, R.id.submitButton))
        // A successful reset clears PASSWORD_IS_RESET, and the default of true would reveal a
        // missing write. Accepting the dialog then opens LoginActivity and finishes this screen.
        assertFalse(Helper.getPreference(app, Helper.PASSWORD_IS_RESET, true))
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("com.quavirex.payvice.login.LoginActivity", shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)

        // After the reset the old password is refused and the new one succeeds.
        assertEquals(listOf("Invalid user id or password"), login("08011112222", "Secret123!"))
        assertEquals(listOf("success"), login("08011112222", "NewPass#2024"))
        // the new PIN is keyed with the new password, as transactions check it
        assertEquals(agent.get("pin").asString, Helper.preparePin("2468"))
    }

    @Test
    fun linkingThisDeviceLetsTheAgentLogInWithoutAnOtp() {
        val activity = Robolectric.buildActivity(LoginSettingsActivity::class.java).setup().get()
        // The link-device option makes submit link this device; the code is the resetCode the
        // server stored for this agent, and no PIN is typed.
        activity.findViewById<android.widget.RadioButton>(R.id.linkDeviceOption).performClick()
        type(activity, R.id.userEdit to "08033334444")
        answerTo(activity, R.id.sendCodeButton)
        type(activity, R.id.codeEdit to server.agents["08033334444"]!!.get("resetCode").asString, R.id.passwordEdit to "Bayo@2020")
        assertEquals("This device is now linked to your account", answerTo(activity, R.id.submitButton))
        assertEquals(listOf("success"), login("08033334444", "Bayo@2020"))
    }
}
