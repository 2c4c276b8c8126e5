/*
 * Covers agent sign-up from RegisterActivity, with the referral code taken from ReferrerActivity.
 * Verification uses the code the server kept in RegisterRoutes.PENDING, and the first login
 * completes through the OTP step of LoginPresenterImpl. A reset link routed to ResetPassword is
 * also exercised. The server starts as each test instance is built and stops in tearDown.
 * Worker-thread results are awaited by idling the main looper, and dialog messages are read
 * through ShadowAlertDialog.
 */
package com.quavirex.payvice.activities

import android.app.Activity
import android.app.Application
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.preference.PreferenceManager
import android.widget.CheckBox
import android.widget.EditText
import android.webkit.WebView
import com.facebook.FacebookSdk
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
import java.util.concurrent.Executor

/** Registration from the register screen, verification with the code the server sent, then login. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RegistrationTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * start() is chained at construction, so the server is already listening before setUp writes
     * its URL.
     */
    private val server = VasServer(0).also { LoginRoutes.register(it); RegisterRoutes.register(it) }.start()

    @Before
    fun setUp() {
        SecureStorage.init(app).setPassword("test").setStoreName("test_store").build()
        Prefs(app)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(Prefs.TAMS_URL, server.url() + "tams/webapi").commit()
        // The executor drops every task it is given, so nothing the SDK queues ever runs.
        FacebookSdk.setExecutor(Executor { }) // the SDK's own background calls stay off the network
    }

    @After
    fun tearDown() = server.stop()

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(done())
    }

    /**
     * Types each id-to-text pair into its EditText on the given screen.
     */
    private fun type(activity: Activity, vararg fields: Pair<Int, String>) =
        fields.forEach { (id, text) -> activity.findViewById<EditText>(id).setText(text) }

    /**
     * Clicks the button, then returns the message of the first new dialog that is showing and is
     * not a progress dialog, which skips both the old dialog and the spinner.
     */
    private fun dialogAfter(activity: Activity, button: Int): String {
        val before = ShadowAlertDialog.getLatestAlertDialog()
        activity.findViewById<android.view.View>(button).performClick()
        waitFor { ShadowAlertDialog.getLatestAlertDialog().let { it != before && it !is ProgressDialog && it.isShowing } }
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
    }

    /**
     * Fills the register form with a fixed email, password and PIN, varying only the name and
     * phone number.
     */
    private fun register(name: String, phone: String): Activity {
        val activity = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        type(activity, R.id.usernameEdit to name, R.id.emailEdit to "new.agent@agents.example", R.id.phoneEdit to phone,
            R.id.passwordEdit to "Chidi#2021", R.id.pinEdit to "5678")
        return activity
    }

    @Test
    fun newAgentRegistersVerifiesWithTheCodeAndLogsIn() {
        val form = register("Chidi Agent", "08055556666")
        // a referral code scanned or typed on the referrer screen
        form.findViewById<CheckBox>(R.id.referralCodeCheckBox).performClick()
        // Ticking the referral box starts ReferrerActivity for a result; that intent carries the
        // code back to the form.
        val ask = shadowOf(form).nextStartedActivityForResult
        val referrer = Robolectric.buildActivity(ReferrerActivity::class.java, ask.intent).setup().get()
        type(referrer, R.id.referralCodeEdit to "08011112222")
        referrer.findViewById<android.view.View>(R.id.useCodeButton).performClick()
        shadowOf(form).receiveResult(ask.intent, shadowOf(referrer).resultCode, shadowOf(referrer).resultIntent)
        // After the result, the checkbox label shows the referral code.
        assertEquals("08011112222", form.findViewById<CheckBox>(R.id.referralCodeCheckBox).text.toString())

        form.findViewById<android.view.View>(R.id.registerButton).performClick()
        // The form finishes once the server accepts the registration, and then verification is
        // started.
        waitFor { form.isFinishing }
        assertEquals(VerificationActivity::class.java.name, shadowOf(form).nextStartedActivity.component!!.className)
        // The code is read straight from the pending record the server made, as the agent would
        // receive it.
        val code = RegisterRoutes.PENDING["08055556666"]!!.get("verificationCode").asString

        val verify = Robolectric.buildActivity(VerificationActivity::class.java).setup().get()
        // The verification screen shows the phone number in the field named for the email.
        assertEquals("08055556666", verify.findViewById<android.widget.TextView>(R.id.supplied_email).text.toString())
        type(verify, R.id.ver_code to "99999999")
        assertEquals("Invalid verification code", dialogAfter(verify, R.id.verify_button))
        // A wrong code leaves the agent uncreated.
        assertFalse(server.agents.containsKey("08055556666"))
        type(verify, R.id.ver_code to code)
        verify.findViewById<android.view.View>(R.id.verify_button).performClick()
        // the login screen is started from the worker thread, after the screen finishes
        var toLogin = false
        // nextStartedActivity consumes each intent and returns null when none remain, which ends
        // the sequence; toLogin latches true so a match found on one poll is not lost on the next.
        waitFor { toLogin = toLogin || generateSequence { shadowOf(verify).nextStartedActivity }.any { it.component?.className == "com.quavirex.payvice.login.LoginActivity" }; toLogin }
        val agent = server.agents["08055556666"]!!
        // The referral code typed earlier is stored on the new agent.
        assertEquals("08011112222", agent.get("referredBy").asString)

        // first login from this device: the server asks for the OTP that links it
        val view = LoginViewModel()
        // observeForever needs no lifecycle owner, so every login message and success event is
        // collected into these lists.
        val messages = mutableListOf<String?>().also { list -> view.onLoginMessage.observeForever { list.add(it) } }
        val success = mutableListOf<Void?>().also { list -> view.onLoginSuccess.observeForever { list.add(it) } }
        val presenter = LoginPresenterImpl(LoginInteractorImpl(app), view)
        presenter.login("08055556666", "Chidi#2021", "new-phone-01", "{}")
        waitFor { messages.isNotEmpty() }
        // The OTP step passes back the walletId and vasResult that the view model kept from the
        // first login response.
        presenter.loginWithOtp("08055556666", "Chidi#2021", "new-phone-01", "{}", agent.get("otp").asString, view.walletId.value!!, view.vasResult.value!!)
        waitFor { success.isNotEmpty() }
        // After login, the agent's walletId is stored as the terminal id.
        assertEquals(agent.get("walletId").asString, SecureStorage.retrieve(Helper.TERMINAL_ID, ""))
        // The server holds the prepared form of the PIN 5678 given at registration.
        assertEquals(agent.get("pin").asString, Helper.preparePin("5678"))
    }

    @Test
    fun aUserIdInUseIsRefused() {
        val form = register("Someone Else", "08011112222")
        // A user id already held by an agent is refused with this message.
        assertEquals("This user id is in use by another user. Please choose another", dialogAfter(form, R.id.registerButton))
        // A refused registration creates no pending record.
        assertFalse(RegisterRoutes.PENDING.containsKey("08011112222"))
    }

    @Test
    fun theResetLinkOpensTheResetPageAndItsConnectLinkTheMainScreen() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://vas.vendor.example/password/reset?t=1")).addCategory(Intent.CATEGORY_BROWSABLE)
        // The manifest's intent filter must resolve the browsable reset link to ResetPassword.
        assertEquals(ResetPassword::class.java.name, app.packageManager.resolveActivity(link, 0)!!.activityInfo.name)
        val page = Robolectric.buildActivity(ResetPassword::class.java, link).setup().get()
        // The page loads the exact URL it was opened with.
        assertEquals(link.data.toString(), shadowOf(page.findViewById<WebView>(R.id.passwordResetWeb)).lastLoadedUrl)
        val done = Robolectric.buildActivity(ResetPassword::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("https://vas.vendor.example/password/connect"))).setup().get()
        // A connect link does not load a page; it starts MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(done).nextStartedActivity.component!!.className)
        val elsewhere = Robolectric.buildActivity(ResetPassword::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("https://elsewhere.example/password/reset"))).setup().get()
        // A link on another host loads nothing into the WebView.
        assertEquals(null, shadowOf(elsewhere.findViewById<WebView>(R.id.passwordResetWeb)).lastLoadedUrl)
    }
}
