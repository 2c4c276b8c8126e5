/*
 * Runs the electricity bill screen DefaultVasActivity, opened with a company's tile name, against
 * a local VasServer with the login and electricity routes. pay goes through the whole path on one
 * activity: it picks a product from a list dialog, types the meter and amount, and confirms the
 * look-up dialog. It then types the phone and the PIN into the screen's own views, chooses and
 * confirms the wallet, and reads the status text. The tests compare that text with the balance and
 * transaction record the server holds. One test checks that bad input is stopped on the screen or
 * refused by the server.
 */
package com.quavirex.payvice.vas.electricity

import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.quavirex.payvice.R
import com.quavirex.payvice.activities.DefaultVasActivity
import com.quavirex.payvice.activities.MyApplication
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.util.Helper
import com.quavirex.payvice.util.Prefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import standin.ElectricityRoutes
import standin.LoginRoutes
import standin.VasServer

/** A meter of a company from the bill list: look-up, PIN, wallet, token/receipt, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ElectricityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = VasServer(0).also { LoginRoutes.register(it); ElectricityRoutes.register(it) }.start()
    /**
     * A getter, so each read fetches the agent's record from the server's map again.
     */
    private val agent get() = server.agents["08011112222"]!!

    @Before
    fun setUp() {
        // Unlike the cable tests, no api/ is appended; the base URL is the server's url as it is.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(Prefs.RETROFIT_BASE_URL, server.url()).commit()
        agent.addProperty("token", "session-token")
        // The token is valid for 600_000 ms, and MyApplication is given the same token the server
        // record holds.
        agent.addProperty("tokenExpiry", System.currentTimeMillis() + 600_000)
        MyApplication.setToken("session-token")
        // The client also holds the agent number and the password taken from the server's record.
        SecureStorage.store(Helper.USER_ID, "08011112222")
        SecureStorage.store(Helper.STORED_PASSWORD, agent.get("password").asString)
    }

    @After
    fun tearDown() = server.stop()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Loops until done or 10 seconds pass, then asserts done, so a timeout fails as a plain
     * assertion. done is checked once more after the loop, so a condition that turned true on the
     * last idle still passes.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
        assertTrue(done())
    }

    /**
     * Builds and resumes the screen with SERVICE set to the tile name, then runs the main looper
     * so the work posted during setup is finished.
     */
    private fun start(tile: String) = Robolectric.buildActivity(DefaultVasActivity::class.java,
            Intent(app, DefaultVasActivity::class.java).putExtra("SERVICE", tile)).setup().get().also { idle() }

    /** Picks the product, types meter and amount and presses Validate. */
    private fun validate(activity: DefaultVasActivity, product: Int, meter: String, amount: String) {
        // The product dialog lists the products and clickOnItem picks one by index: 0 for the
        // prepaid test and 1 for the postpaid test below.
        activity.findViewById<TextView>(R.id.serviceText).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(product)
        activity.findViewById<EditText>(R.id.beneficiaryEdit).setText(meter)
        activity.findViewById<EditText>(R.id.amountEdit).setText(amount)
        // proceedBtn acts as Validate here; pay presses it again later to go on to the PIN.
        activity.findViewById<TextView>(R.id.proceedBtn).performClick()
    }

    /** Validates, confirms the customer shown, then PIN and wallet; returns the status screen's text. */
    private fun pay(tile: String, product: Int, meter: String, amount: String, customer: String): String {
        val activity = start(tile)
        validate(activity, product, meter, amount)
        // The look-up answer shows in a dialog whose customer_name must equal the expected name,
        // for example ADEBAYO OLUWASEUN for meter 45030000001.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.customer_name)?.text == customer }
        val lookup = ShadowDialog.getLatestDialog()
        assertTrue(lookup.findViewById<TextView>(R.id.address).text.isNotEmpty())
        lookup.findViewById<TextView>(R.id.yes_btn).performClick()
        activity.findViewById<EditText>(R.id.phoneEdit).setText("08012345678")
        activity.findViewById<TextView>(R.id.proceedBtn).performClick()
        idle()
        // The PIN is entered into views inside the same activity, not through a started screen.
        activity.findViewById<EditText>(R.id.authorize_pin_edit).setText("1234")
        activity.findViewById<TextView>(R.id.authorize_pin_button).performClick()
        idle()
        activity.findViewById<RadioButton>(R.id.option_wallet).isChecked = true
        activity.findViewById<TextView>(R.id.option_proceed_button).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // status_reason can be missing until the result view is shown, hence the null-safe check.
        waitFor { activity.findViewById<TextView>(R.id.status_reason)?.text?.isNotEmpty() == true }
        return activity.findViewById<TextView>(R.id.status_reason).text.toString()
    }

    @Test
    fun prepaidMeterIsPaidFromTheWalletAndShowsTheToken() {
        val receipt = pay("Ikeja Electric", 0, "45030000001", "1000", "ADEBAYO OLUWASEUN")
        val record = server.transactions.last()
        // 50000 - 1000 = 49000; the refusal test shows 50000 when nothing is paid.
        assertEquals(49000.0, agent.get("balance").asDouble, 0.001)
        // The TOKEN and Ref shown on the receipt must equal the values the server recorded for
        // this transaction.
        assertTrue(receipt, receipt.contains("TOKEN: " + record.get("token").asString))
        assertTrue(receipt.contains("Ref : " + record.get("reference").asString))
    }

    @Test
    fun postpaidAccountIsPaidAndShowsTheReceipt() {
        val receipt = pay("Eko Electricity ", 1, "04170000001", "500", "CHIDINMA OKAFOR")
        assertEquals(49500.0, agent.get("balance").asDouble, 0.001)
        // A postpaid receipt carries the account type and address, and has no TOKEN line.
        assertTrue(receipt, receipt.contains("AccountType : postpaid") && receipt.contains("7 BROAD STREET"))
        assertFalse(receipt.contains("TOKEN"))
    }

    @Test
    fun wrongMeterIsRefusedWithTheServersMessageAndEmptyAmountBeforeAnyCall() {
        val activity = start("Kano Electric")
        // An empty amount sets the field's error; the balance check at the end still shows 50000.
        validate(activity, 0, "0950000001", "")
        assertNotNull(activity.findViewById<EditText>(R.id.amountEdit).error)
        validate(activity, 0, "0950000001", ".") // a lone decimal point is no amount either
        assertEquals("Enter a valid amount", activity.findViewById<EditText>(R.id.amountEdit).error.toString())
        // With a valid amount, meter 12345 reaches the server, whose refusal text appears in an
        // AlertDialog.
        validate(activity, 0, "12345", "1000")
        waitFor { shadowOf(ShadowAlertDialog.getLatestAlertDialog())?.message?.toString() == "Invalid meter number 12345" }
        // None of the three tries debited the wallet.
        assertEquals(50000.0, agent.get("balance").asDouble, 0.001)
    }
}
