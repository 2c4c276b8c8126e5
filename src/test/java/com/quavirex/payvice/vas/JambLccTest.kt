/*
 * Calls the JAMB and LCC view models directly against a fresh VasServer per test, without the
 * screens that normally drive them. setUp points the client at the server and gives the test agent
 * a token valid for one minute. It also stores that token and the agent's password in
 * SecureStorage, and fills the two Facebook SDK fields the location check reads. Each test starts
 * a request, then await idles the main looper until a LiveData value appears. Balances and
 * recorded transactions are read back from the server's own records.
 */
package com.quavirex.payvice.vas

import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.widget.TextView
import com.facebook.FacebookSdk
import com.quavirex.payvice.App
import com.quavirex.payvice.R
import com.quavirex.payvice.network.PaymentMethod
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.util.Helper
import com.quavirex.payvice.util.Prefs
import com.quavirex.payvice.util.VasServices
import com.quavirex.payvice.vas.jamb.viewmodel.JambVIewModel
import com.quavirex.payvice.vas.lcc.activites.LCCResultActivity
import com.quavirex.payvice.vas.lcc.viewmodel.LCCViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.LoginRoutes
import standin.SmileJambLccRoutes
import standin.VasServer

/** JAMB code refusal and LCC toll against the server stand-in, through the services' view models. */
@RunWith(RobolectricTestRunner::class)
class JambLccTest {
    private val app = RuntimeEnvironment.getApplication() as App
    private val server = VasServer(0).also { LoginRoutes.register(it); SmileJambLccRoutes.register(it) }.start()
    /**
     * The server keeps this JSON record, so the token set here and the balance the server debits
     * are both seen through this reference.
     */
    private val agent = server.agents["08011112222"]!!
    private val jamb = VasServices.SERVICES["JAMB"]!!

    @Before
    fun setUp() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(Prefs.RETROFIT_BASE_URL, server.url() + "api/").commit()
        agent.addProperty("token", "test-token")
        agent.addProperty("tokenExpiry", System.currentTimeMillis() + 60_000)
        SecureStorage.store(Helper.TOKEN, "test-token")
        // The stored password is copied from the agent record, so it matches what this server
        // holds.
        SecureStorage.store(Helper.STORED_PASSWORD, agent.get("password").asString)
        // StringUtils.isLocationOn reads Facebook's application context, which the SDK's init
        // provider sets on a device; set it here without the SDK's network start-up.
        for ((field, value) in listOf("applicationContext" to app, "sdkInitialized" to true)) {
            // Reflection with isAccessible lets the private static fields be set, and the receiver
            // is null because they are static.
            FacebookSdk::class.java.getDeclaredField(field).apply { isAccessible = true }.set(null, value)
        }
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Polls for up to 10 s, idling the main looper so LiveData posts land, and asserts at the end
     * so a timeout fails the test.
     */
    private fun await(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(done())
    }

    @Test
    fun aWrongConfirmationCodeIsRefusedWithTheServersMessage() {
        val viewModel = JambVIewModel(app)
        viewModel.setProduct(jamb.products[0])
        // The server does not know this code, and its refusal text reaches error.value unchanged.
        viewModel.confirmCode("0000111")
        await { viewModel.error.value != null }
        assertEquals("Invalid confirmation code 0000111", viewModel.error.value!!.message)
    }

    @Test
    fun anLccTollIsPaidFromTheWalletAndShown() {
        val viewModel = LCCViewModel(app)
        viewModel.setService(VasServices.SERVICES["Lcc Toll"]!!)
        viewModel.validateSmartCardCode("0101234567")
        await { viewModel.lAccountValidation.value != null }
        // The validation text holds the name with two spaces between its parts, while subscribe
        // below is given the name with one.
        assertTrue(viewModel.lAccountValidation.value!!.contains("KEMI  ADEYEMI"))
        // Debits 1,500 from the agent's starting 50,000, the balance the last test finds
        // untouched, leaving 48,500.
        viewModel.subscribe(Helper.preparePin("1234"), "", PaymentMethod.CASH.paymentMethod, "0101234567", "1500", "KEMI ADEYEMI", "08022223333")
        await { viewModel.paymentResponseLiveData.value != null }
        assertEquals(48500.0, agent.get("balance").asDouble, 0.001)
        // single() also asserts that this is the only transaction the fresh server recorded.
        assertEquals("0101234567", server.transactions.single().get("beneficiary").asString)

        // The result screen gets the amount and the view model's payment response as extras.
        val intent = Intent(app, LCCResultActivity::class.java).putExtra("amount", "1500").putExtra("result", viewModel.paymentResponseLiveData.value)
        val screen = Robolectric.buildActivity(LCCResultActivity::class.java, intent).setup().get()
        assertEquals("Transaction Approved", screen.findViewById<TextView>(R.id.status_message).text.toString())
        // toPrint carries the recipient line with the single-spaced name that was passed to
        // subscribe.
        assertTrue(screen.toPrint.contains("RECIPIENT: KEMI ADEYEMI"))
    }

    @Test
    fun aWrongTollAccountIsRefusedWithoutDebit() {
        val viewModel = LCCViewModel(app)
        // No service is set here, yet the refusal still arrives in errorWatcher.
        viewModel.validateSmartCardCode("0100000000")
        await { viewModel.errorWatcher.value != null }
        assertEquals("Invalid LCC account number 0100000000", viewModel.errorWatcher.value!!.message)
        // The balance stays at 50,000 because the account was refused before any payment.
        assertEquals(50000.0, agent.get("balance").asDouble, 0.001)
    }
}
