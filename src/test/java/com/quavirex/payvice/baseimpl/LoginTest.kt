/*
 * Logs in through LoginPresenterImpl and LoginInteractorImpl against a VasServer with LoginRoutes,
 * and reads the outcomes from LoginViewModel's LiveData. The server is started when the test
 * instance is created and stopped after each test. setUp initialises SecureStorage and Prefs, then
 * points the TAMS and Retrofit base URLs in the default shared preferences at that server. Each
 * test subscribes to the LiveData it checks before it calls the presenter, so every later emission
 * is collected in order. It then polls with waitFor until the expected event has arrived.
 */
package com.quavirex.payvice.baseimpl

import android.app.Application
import android.os.Looper
import android.preference.PreferenceManager
import androidx.lifecycle.LiveData
import org.robolectric.RuntimeEnvironment
import com.quavirex.payvice.baseimpl.interactor.LoginInteractorImpl
import com.quavirex.payvice.baseimpl.presenter.LoginPresenterImpl
import com.quavirex.payvice.baseimpl.viewmodel.LoginViewModel
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.util.Helper
import com.quavirex.payvice.util.Prefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.LoginRoutes
import standin.VasServer

/** Login through the presenter and interactor against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LoginTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Started during field initialisation, so each test instance gets its own running server;
     * url() supplies the base for both URLs written in setUp.
     */
    private val server = VasServer(0).also { LoginRoutes.register(it) }.start()
    private val view = LoginViewModel()
    private val presenter = LoginPresenterImpl(LoginInteractorImpl(app), view)

    @Before
    fun setUp() {
        // SecureStorage has to be built before the presenter or the assertions below use store or
        // retrieve.
        SecureStorage.init(app).setPassword("test").setStoreName("test_store").build()
        Prefs(app)
        // commit() writes synchronously, so both URLs are in place before the first presenter
        // call.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString(Prefs.TAMS_URL, server.url() + "tams/webapi")
            .putString(Prefs.RETROFIT_BASE_URL, server.url() + "api/").commit()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Adds a permanent observer and returns the list it appends to; every emission, null included,
     * is added, so tests can count events and read them by index.
     */
    private fun <T> events(data: LiveData<T>) = mutableListOf<T?>().also { list -> data.observeForever { list.add(it) } }

    /**
     * Polls for up to 10 seconds: each round runs the tasks pending on the main looper, such as
     * posted LiveData updates, then sleeps 20 ms; the final assertTrue fails the test if the
     * condition never held.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(done())
    }

    @Test
    fun registeredDeviceLogsInAndStoresTheSession() {
        val success = events(view.onLoginSuccess)
        presenter.login("08011112222", "Secret123!", "registered-device-01", "{}")
        waitFor { success.isNotEmpty() }
        assertEquals("1000000001", SecureStorage.retrieve(Helper.TERMINAL_ID, ""))
        // Compared with the password field the server holds for the agent, not with the typed
        // text.
        assertEquals(server.agents["08011112222"]!!.get("password").asString, SecureStorage.retrieve(Helper.STORED_PASSWORD, ""))
        // the stored key decrypts to the agent's key, which the card data and PINs rest on
        assertEquals("0123456789ABCDEFFEDCBA9876543210", Helper.getClearKey())
        // preparePin must turn the clear PIN into the agent's stored pin value, which depends on
        // the key checked just above.
        assertEquals(server.agents["08011112222"]!!.get("pin").asString, Helper.preparePin("1234"))
    }

    @Test
    fun wrongPasswordShowsTheServersRefusalAndEmptyFieldsAreRefusedFirst() {
        val messages = events(view.onLoginMessage)
        val invalidUser = events(view.onUserIdValidationError)
        val progress = events(view.onProgressUpdate)
        // An empty user id is refused before any request: one validation event and no progress
        // event, checked at once without waitFor.
        presenter.login("", "Secret123!", "registered-device-01", "{}")
        assertEquals(1, invalidUser.size)
        assertTrue(progress.isEmpty())
        presenter.login("08011112222", "wrong", "registered-device-01", "{}")
        waitFor { messages.isNotEmpty() }
        assertEquals("Invalid user id or password", messages[0])
        // A refused login leaves STORED_PASSWORD unset, so retrieve falls back to its default.
        assertEquals("", SecureStorage.retrieve(Helper.STORED_PASSWORD, ""))
    }

    @Test
    fun newDeviceIsRegisteredWithTheOtp() {
        val messages = events(view.onLoginMessage)
        val success = events(view.onLoginSuccess)
        presenter.login("08033334444", "Bayo@2020", "new-device-07", "{}")
        waitFor { messages.isNotEmpty() }
        // An unknown device id makes the first login answer with a message naming NON_REG_DEVICE
        // instead of success.
        assertTrue(messages[0]!!.contains("NON_REG_DEVICE"))
        val agent = server.agents["08033334444"]!!
        // loginWithOtp reuses the walletId and vasResult that the first attempt left in the view
        // model; a bad OTP gives a second message, and the agent's own otp then completes login
        // and adds the device to the agent's devices.
        presenter.loginWithOtp("08033334444", "Bayo@2020", "new-device-07", "{}", "000000x", view.walletId.value!!, view.vasResult.value!!)
        waitFor { messages.size == 2 }
        assertEquals("Invalid OTP", messages[1])
        presenter.loginWithOtp("08033334444", "Bayo@2020", "new-device-07", "{}", agent.get("otp").asString, view.walletId.value!!, view.vasResult.value!!)
        waitFor { success.isNotEmpty() }
        assertTrue(agent.getAsJsonArray("devices").toString().contains("new-device-07"))
    }
}
