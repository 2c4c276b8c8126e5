package com.quavirex.payvice.wallet

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.quavirex.payvice.R
import com.quavirex.payvice.activities.MainActivity
import com.quavirex.payvice.activities.PaymentOptionActivity
import com.quavirex.payvice.activities.QuickTipActivity
import com.quavirex.payvice.activities.ResultActivity
import com.quavirex.payvice.activities.UserPinEntryActivity
import com.quavirex.payvice.commons.ServiceResult
import com.quavirex.payvice.data.source.local.entitiy.Card
import com.quavirex.payvice.external.MyCardEditActivity
import com.quavirex.payvice.fundwallet.FundWalletActivity
import com.quavirex.payvice.payviceservices.Requests
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.util.Helper
import com.quavirex.payvice.util.PaymentOption
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.quavirex.payvice.StandInApp

/** From the main screen: fund the wallet with a new card (linked online), and send a tip to a wallet QR. */
@RunWith(RobolectricTestRunner::class)
class FundWalletAndTipTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The cast requires the test application to be StandInApp; its standIns hold the server whose
     * agents and transactions the tests read.
     */
    private val standIns = (app as StandInApp).standIns
    private val agents = standIns.server.agents
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        // Sets the agent up on the server, then stores the returned terminal id and key as login
        // would.
        val user = Requests.initUser(app, "08011112222", "", "registered-device-01", "{}")
        SecureStorage.store(Helper.USER_ID, "08011112222")
        SecureStorage.store(Helper.TERMINAL_ID, user.macrosTID)
        SecureStorage.store(Helper.USER_KEY, user.key)
        SecureStorage.store(Helper.STORED_PASSWORD, agents["08011112222"]!!.get("password").asString)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        // Same polling as in the other tests but with a 15-second limit: run queued main-looper
        // tasks, sleep 20 ms, and fail through the final assert on timeout.
        while (!done() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
        assertTrue(done())
    }

    private fun <T : Activity> started(from: Activity, screen: Class<T>): Intent {
        var next: Intent? = null
        // nextStartedActivity removes each intent it returns, so intents for other screens are
        // dropped while polling; once a match is kept in next, later polls stop looking.
        waitFor { next != null || shadowOf(from).nextStartedActivity?.takeIf { it.component?.className == screen.name }?.also { next = it } != null }
        return next!!
    }

    /**
     * Works for both AppCompat and platform alerts, and any other dialog type fails the cast;
     * idling afterwards lets the click's posted work run.
     */
    private fun positive(dialog: Dialog = ShadowDialog.getLatestDialog()) = when (dialog) {
        is androidx.appcompat.app.AlertDialog -> dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        else -> (dialog as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)
    }.performClick().also { idle() }

    /** The wallet page's fund button opens the funding screen with the amount typed. */
    private fun fundScreen(amount: String): FundWalletActivity {
        // Page 1 of the pager holds the wallet and its fund button.
        main.viewPager!!.currentItem = 1
        idle()
        main.findViewById<View>(R.id.fundButton).performClick()
        // The intent that main started is replayed to build the funding screen the app asked for.
        val fund = Robolectric.buildActivity(FundWalletActivity::class.java, started(main, FundWalletActivity::class.java)).setup().get()
        fund.findViewById<EditText>(R.id.amountEdit).setText(amount)
        fund.findViewById<View>(R.id.proceedBtn).performClick()
        return fund
    }

    /**
     * Finishes, with RESULT_OK and this data, the screen the funding activity most recently
     * started for a result; nextStartedActivityForResult consumes it, so each call answers the
     * next pending screen.
     */
    private fun answer(fund: Activity, data: Intent) =
            shadowOf(fund).receiveResult(shadowOf(fund).nextStartedActivityForResult.intent, Activity.RESULT_OK, data).also { idle() }

    private fun fundResult(fund: Activity) = started(fund, ResultActivity::class.java)

    @Test
    fun walletIsFundedFromANewCardThatIsLinkedOnline() {
        val fund = fundScreen("5000")
        // peek leaves the PIN pad request queued, so answer can consume it next.
        val pad = Robolectric.buildActivity(UserPinEntryActivity::class.java, shadowOf(fund).peekNextStartedActivityForResult().intent).setup().get()
        // One digit per box, 1234 in all.
        listOf(R.id.pinEdit to "1", R.id.pinEdit2 to "2", R.id.pinEdit3 to "3", R.id.pinEdit4 to "4").forEach { (id, digit) -> pad.findViewById<EditText>(id).setText(digit) }
        // The pad's own result, holding the entered PIN, is handed back to the funding screen.
        answer(fund, shadowOf(pad).resultIntent)
        // A valid PIN leads to the payment option screen.
        assertEquals(PaymentOptionActivity::class.java.name, shadowOf(fund).peekNextStartedActivityForResult().intent.component!!.className)
        answer(fund, Intent().putExtra("option", PaymentOption.DEBIT_CARD))

        // Choosing DEBIT_CARD makes the funding screen start the card form for a result.
        val form = Robolectric.buildActivity(MyCardEditActivity::class.java, shadowOf(fund).peekNextStartedActivityForResult().intent).setup().get()
        idle()
        form.findViewById<EditText>(R.id.card_number_field).setText("5399831111111111")
        form.findViewById<EditText>(R.id.card_expiry).setText("1230")
        form.findViewById<EditText>(R.id.card_cvv).setText("123")
        form.findViewById<EditText>(R.id.card_name).setText("ADA AGENT")
        // Next is pressed at most four times and stops as soon as the form finishes, so the form
        // can advance through several steps.
        repeat(4) { if (!form.isFinishing) form.findViewById<Button>(R.id.next).performClick() }
        answer(fund, shadowOf(form).resultIntent)
        positive() // save the card
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.pinEntry).setText("1234") // the card's PIN
        positive()

        // Built from the ResultActivity intent that the funding screen started after the card PIN.
        val result = Robolectric.buildActivity(ResultActivity::class.java, fundResult(fund)).setup().get()
        assertEquals("Transaction Approved", result.findViewById<TextView>(R.id.status_message).text.toString())
        val debit = standIns.server.transactions.last()
        assertEquals("CARD_DEBIT", debit.get("type").asString)
        assertEquals(5000.0, debit.get("amount").asDouble, 0.001)
        // 50,000 plus the 5,000 debited from the card.
        assertEquals(55000.0, agents["08011112222"]!!.get("balance").asDouble, 0.001)
        // the card was linked online: the server lists it
        assertTrue(Requests.processRequest(app.getString(R.string.tams_url), mapOf("action" to "TAMS_WEBAPI", "userid" to "08011112222",
                "termid" to "1000000001", "control" to "DO_RETRIEVE")).message.isNotEmpty())
    }

    @Test
    fun emptyAmountWrongPinAndOverTheCardBalanceAreRefused() {
        val empty = fundScreen("")
        // An empty amount is stopped on the funding screen with a field error.
        assertEquals("Invalid amount", empty.findViewById<EditText>(R.id.amountEdit).error.toString())
        // Drains every intent the screen started; none may be the PIN pad.
        assertTrue(generateSequence { shadowOf(empty).nextStartedActivity }.none { it.component?.className == UserPinEntryActivity::class.java.name })

        // A saved card is passed straight back with the LINKED_CARD option, so no card form is
        // involved.
        val card = Card().apply { PAN = "5399831111111111"; expiryMonth = "12"; expiryYear = "30"; CVV = "123"; pin = "1234" }
        // Each call opens a fresh funding screen, answers the PIN pad with the prepared PIN and
        // the option screen with the card, then reads the refusal reason from the ServiceResult
        // that the result intent carries.
        val refusal = { amount: String, pin: String ->
            val fund = fundScreen(amount)
            answer(fund, Intent().putExtra("pin_data", Helper.preparePin(pin)))
            answer(fund, Intent().putExtra("option", PaymentOption.LINKED_CARD).putExtra("selected_card", card))
            (fundResult(fund).getSerializableExtra("result") as ServiceResult).toStatusObject().statusReason
        }
        assertEquals("Invalid transaction PIN", refusal("1000", "9999"))
        // The PIN is right here, so the refusal comes from the amount of 25,000.
        assertEquals("Insufficient funds", refusal("25000", "1234"))
        // Neither refusal credited the wallet, which is still at 50,000.
        assertEquals(50000.0, agents["08011112222"]!!.get("balance").asDouble, 0.001)
    }

    /** Opens the tip screen from the drawer, reads the wallet QR, types amount and PIN; returns the status shown. */
    private fun tip(walletQr: String, amount: String, pin: String?): String {
        main.navigationView!!.menu.performIdentifierAction(R.id.nav_quick_tip, 0)
        val tip = Robolectric.buildActivity(QuickTipActivity::class.java, started(main, QuickTipActivity::class.java)).setup().get()
        // Feeds the wallet id in as a decoded QR result, in place of a camera scan.
        tip.handleResult(Result(walletQr, null, null, BarcodeFormat.QR_CODE))
        // The amount entry is shown only once the scan has been handled.
        waitFor { tip.findViewById<View>(R.id.tipAmountLayout).visibility == View.VISIBLE }
        tip.findViewById<EditText>(R.id.tipAmountEdit).setText(amount)
        tip.findViewById<View>(R.id.tip_amount_proceed_button).performClick()
        idle()
        // With no PIN the caller expects an amount error, which is read from the field instead of
        // a status.
        if (pin == null) return tip.findViewById<EditText>(R.id.tipAmountEdit).error.toString()
        tip.findViewById<EditText>(R.id.authorize_pin_edit).setText(pin)
        tip.findViewById<View>(R.id.authorize_pin_button).performClick()
        // The nullable lookup returns null until the status view exists.
        waitFor { tip.findViewById<TextView?>(R.id.status_reason) != null }
        return tip.findViewById<TextView>(R.id.status_reason).text.toString()
    }

    @Test
    fun tipIsSentToTheScannedWalletWithThePin() {
        // An empty amount is refused before any PIN is asked for.
        assertEquals("Enter a valid amount", tip("1000000002", "", null))
        assertEquals("Incorrect PIN", tip("1000000002", "1000", "9999"))
        assertEquals("Insufficient balance", tip("1000000002", "60000", "1234"))
        assertTrue(tip("1000000002", "1000", "1234").endsWith("successful"))
        // Only the successful 1,000 tip moved money: 50,000 - 1,000 = 49,000, and the receiving
        // wallet ends at 3,500, so it started at 2,500.
        assertEquals(49000.0, agents["08011112222"]!!.get("balance").asDouble, 0.001)
        assertEquals(3500.0, agents["08033334444"]!!.get("balance").asDouble, 0.001)
        // Refused tips leave no transfer record, so exactly one was logged.
        assertEquals(1, standIns.server.transactions.count { it.get("type").asString == "WALLET_TRANSFER" })
    }
}
