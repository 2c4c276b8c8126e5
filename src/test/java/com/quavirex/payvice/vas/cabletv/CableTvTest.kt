/*
 * Drives the DSTV, GOTV and Startimes view models directly against a local VasServer, without
 * screens, and checks the server's balance and transaction record after each payment. Each test
 * calls the view model's setters in order (service, look-up, validation flag or product, plan or
 * bundle) before subscribe or topup, then waits on its LiveData. await polls a LiveData reader
 * while running the main looper, and fails early with the server's message once the given error
 * LiveData holds a value. One test builds the Startimes result screen from a hand-made response.
 */
package com.quavirex.payvice.vas.cabletv

import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import androidx.lifecycle.LiveData
import android.widget.TextView
import com.facebook.FacebookSdk
import com.quavirex.payvice.App
import com.quavirex.payvice.R
import com.quavirex.payvice.commons.results.MultichoiceResult
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.util.Helper
import com.quavirex.payvice.util.Prefs
import com.quavirex.payvice.util.VasServices
import com.quavirex.payvice.vas.cabletv.activites.StartimesResultActivity2
import com.quavirex.payvice.vas.cabletv.model.StartimesPurchaseResponse
import com.quavirex.payvice.vas.cabletv.viewmodel.MultichoiceViewModel
import com.quavirex.payvice.vas.cabletv.viewmodel.StartimesViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.CableRoutes
import standin.LoginRoutes
import standin.VasServer

/** DSTV and Startimes payments through the view models against the server stand-in; the Startimes receipt screen. */
@RunWith(RobolectricTestRunner::class)
class CableTvTest {
    private val app = RuntimeEnvironment.getApplication() as App
    private val server = VasServer(0).also { LoginRoutes.register(it); CableRoutes.register(it) }.start()
    private val agent = server.agents["08011112222"]!!
    private val pin by lazy { Helper.preparePin("1234") }

    @Before
    fun setUp() {
        // The location in the payment bodies reads FacebookSdk's context (its init provider's manifest is
        // not merged); its app-event logger then misses a support-library class, after the SDK is set up.
        FacebookSdk.setApplicationId("0")
        try { FacebookSdk.sdkInitialize(app) } catch (e: NoClassDefFoundError) { }
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(Prefs.RETROFIT_BASE_URL, server.url() + "api/").commit()
        agent.addProperty("token", "test-token")
        agent.addProperty("tokenExpiry", System.currentTimeMillis() + 60_000)
        SecureStorage.store(Helper.TOKEN, "test-token")
        SecureStorage.store(Helper.STORED_PASSWORD, agent.get("password").asString)
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Returns the first non-null value read within 10 seconds, idling the main looper each round
     * so posted LiveData values land. A value in error ends the wait as "refused: " plus its
     * message rather than a timeout. The read is checked before the error, so a result that is
     * already present still wins.
     */
    private fun <T> await(error: LiveData<Throwable>? = null, read: () -> T?): T {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            read()?.let { return it }
            error?.value?.let { throw AssertionError("refused: " + it.message, it) }
            Thread.sleep(20)
        }
        throw AssertionError("no answer from the server")
    }

    @Test
    fun aDstvBouquetIsPaidFromTheWallet() {
        val viewModel = MultichoiceViewModel(app)
        viewModel.setService(VasServices.SERVICES["DSTV"]!!)
        viewModel.validateIuc("7012345678")
        assertEquals("Adaeze Okafor", await { viewModel.lLookUpResponse.value }.data.name)
        // The validated flag is set by hand here before a plan is chosen and the subscription
        // sent.
        viewModel.setSmartCardIsValidated(true)
        viewModel.setSelectedPlan(1)
        // Card, prepared PIN and beneficiary phone, then the 2 and "21000" that match the spinner
        // position and total in CableScreensTest.
        viewModel.subscribe("7012345678", pin, "08031234567", 2, "21000")
        // The cast checks that the payment LiveData carries a MultichoiceResult, from which the
        // plan name and reference are read.
        val result = await(viewModel.errorWatcher) { viewModel.paymentResponseLiveData.value } as MultichoiceResult
        assertEquals("DStv Compact", result.plan)
        assertEquals(29000.0, agent.get("balance").asDouble, 0.001)
        // The reference in the response, the one the server recorded and the one stored as
        // currentRef must all be the same.
        assertEquals(result.response.data.reference, server.transactions.single().get("reference").asString)
        assertEquals(result.response.data.reference, SecureStorage.retrieve("currentRef", ""))
    }

    @Test
    fun anUnknownSmartcardIsRefusedWithTheServersMessage() {
        val viewModel = StartimesViewModel(app)
        viewModel.setService(VasServices.SERVICES["Star Times"]!!)
        viewModel.validateSmartCardCode("09999999999", "0")
        // The error LiveData's message carries the server's refusal text unchanged.
        assertEquals("Invalid Startimes smartcard number 09999999999", await { viewModel.getErrorWatcher().value }.message)
        val multichoice = MultichoiceViewModel(app)
        // GOTV goes through MultichoiceViewModel, the same class as DSTV, and its refusal names
        // GOTV.
        multichoice.setService(VasServices.SERVICES["GOTV"]!!)
        multichoice.validateIuc("7012345678")
        assertEquals("Invalid GOTV smartcard/IUC number 7012345678", await { multichoice.errorWatcher.value }.message)
    }

    @Test
    fun aStartimesBundleAndATopUpAreDebitedByTheServer() {
        val service = VasServices.SERVICES["Star Times"]!!
        val viewModel = StartimesViewModel(app)
        viewModel.setService(service)
        // A product is set before the look-up; the bundles are then read from
        // getCustomBundlesLiveData once it has a value.
        viewModel.setProduct(service.products[0])
        viewModel.validateSmartCardCode("01234567891", "0")
        val card = await { viewModel.lLookUpResponse.value }
        val bundles = await { viewModel.getCustomBundlesLiveData().value }
        assertEquals("Weekly ₦700", bundles[4].amount)
        viewModel.setBundleSelection(4)
        // Most arguments come from the look-up result card; "700" matches the weekly bundle chosen
        // at position 4.
        viewModel.subscribe(pin, "", card.name, "08031234567", card.productCode, card.bouquet, "Cash", card.smartCardCode, "700")
        val paid = await(viewModel.getErrorWatcher()) { viewModel.getPaymentResponseLiveData().value }
        assertFalse(paid.error)
        // The 700 debit shows as the balance of 49300 the server now holds.
        assertEquals(49300.0, agent.get("balance").asDouble, 0.001)

        viewModel.topup(pin, "", card.name, "08031234567", card.productCode, card.bouquet, "Cash", card.smartCardCode, "500")
        // The LiveData still holds the first payment's response, so takeIf waits for a different
        // value; without it, await would return at once.
        await(viewModel.getErrorWatcher()) { viewModel.getPaymentResponseLiveData().value.takeIf { it != paid } }
        // 49300 - 500 = 48800: the top-up debits the same wallet.
        assertEquals(48800.0, agent.get("balance").asDouble, 0.001)
        // Both payments are recorded in order, with amounts 700 and then 500.
        assertEquals(listOf(700.0, 500.0), server.transactions.map { it.get("amount").asDouble })
    }

    @Test
    fun theStartimesResultShowsTheServersAnswer() {
        // With false as the first argument, the screen shows the approval text and uses the
        // message as the reason.
        val answer = StartimesPurchaseResponse(false, "Basic weekly paid for Chinedu Eze", "12", "Chinedu Eze", "01234567891", "ST12")
        val intent = Intent(app, StartimesResultActivity2::class.java).putExtra("amount", "700").putExtra("result", answer)
        val activity = Robolectric.buildActivity(StartimesResultActivity2::class.java, intent).setup().get()
        assertEquals("Transaction Approved", activity.findViewById<TextView>(R.id.status_message).text.toString())
        assertEquals("Basic weekly paid for Chinedu Eze", activity.findViewById<TextView>(R.id.status_reason).text.toString())
    }
}
