/*
 * Drives the payment screens and the card and wallet debits against a local VasServer that has the
 * login and card-debit routes registered. The PIN pad, the payment-option screen, card selection,
 * the card PIN dialog and the new-card form are built with Robolectric and clicked through.
 * Results are checked both in the returned intents and in the server's agent and card records.
 * Each test signs an agent in during setUp, so the secure store, the TAMS URL preference and the
 * session values are in place before any screen or request runs. Because replies arrive on the
 * main thread, every wait idles the main looper while it polls.
 */
package com.quavirex.payvice.activities

import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.quavirex.payvice.R
import com.quavirex.payvice.commons.VasResult
import com.quavirex.payvice.data.source.local.entitiy.Card
import com.quavirex.payvice.external.CardUtils
import com.quavirex.payvice.external.MyCardEditActivity
import com.quavirex.payvice.paymentprocessors.DebitCardProcessor
import com.quavirex.payvice.payviceservices.Requests
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.util.Helper
import com.quavirex.payvice.util.PaymentOption
import com.quavirex.payvice.util.Prefs
import com.quavirex.payvicegamesdk.TamsResponse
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
import org.robolectric.shadows.ShadowDialog
import standin.CardDebitRoutes
import standin.LoginRoutes
import standin.VasServer

/** PIN pad, payment options, linked and new cards, card debit and wallet payment against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PayFlowTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Routes are registered when the test instance is built, before setUp starts the server, so
     * the first request already finds them.
     */
    private val server = VasServer(0).also { LoginRoutes.register(it) }
    /**
     * The returned registry holds the card records keyed by PAN; the card-debit assertions read
     * balances from it.
     */
    private val cards = CardDebitRoutes.register(server)
    /**
     * A getter, so the resource string is read again on each use.
     */
    private val tams get() = app.getString(R.string.tams_url)

    @Before
    fun setUp() {
        // Each test gets its own start here, matched by the stop in tearDown.
        server.start()
        // The secure store is built before Prefs and signIn because both write through
        // SecureStorage or preferences that depend on it.
        SecureStorage.init(app).setPassword("test").setStoreName("test_store").build()
        Prefs(app)
        // Points TAMS calls at this server's tams/webapi path; commit() writes synchronously, so
        // the value is already set when signIn's request runs.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(Prefs.TAMS_URL, server.url() + "tams/webapi").commit()
        // By default every test runs as this agent; the wallet test switches to another one by
        // calling signIn again.
        signIn("08011112222")
    }

    @After
    fun tearDown() = server.stop()

    /** The session login leaves behind: ids, hashed password and the user key as TAMS sends it. */
    private fun signIn(userId: String) {
        // initUser performs the real request against the server; the returned user supplies the
        // terminal id and the key that are stored next.
        val user = Requests.initUser(app, userId, "", "registered-device-01", "{}")
        SecureStorage.store(Helper.USER_ID, userId)
        SecureStorage.store(Helper.TERMINAL_ID, user.macrosTID)
        SecureStorage.store(Helper.USER_KEY, user.key)
        // The stored password is copied from the server's own record of the agent, so later
        // requests hash to what the server expects.
        SecureStorage.store(Helper.STORED_PASSWORD, server.agents[userId]!!.get("password").asString)
    }

    /**
     * Runs every task queued on the main looper, including callbacks posted from worker threads.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls for up to 10 seconds, idling the main looper every 20 ms so that posted results can
     * land; the final assert fails the test on timeout and reports no value.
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
     * Presses the positive button of the newest dialog, then idles so its click handler finishes.
     */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /**
     * Opens the payment-option screen in PAY mode for the given amount, paying beneficiary
     * 08099990000.
     */
    private fun paymentOption(amount: String) = Robolectric.buildActivity(PaymentOptionActivity::class.java,
            Intent(app, PaymentOptionActivity::class.java).putExtra("mode", PaymentOption.Mode.PAY)
                    .putExtra("amount", amount).putExtra("beneficiary", "08099990000")).setup().get()

    private fun card(pan: String, month: String, year: String, cvv: String) =
            Card().apply { PAN = pan; expiryMonth = month; expiryYear = year; CVV = cvv; cardHolder = "ADA AGENT" }

    /**
     * Debits the card through DebitCardProcessor, using a bare activity as its context, and blocks
     * until a TamsResponse arrives.
     */
    private fun pay(amount: Int, card: Card, pin: String): TamsResponse {
        val processor = DebitCardProcessor(Robolectric.buildActivity(Activity::class.java).get(), Helper.preparePin(pin))
        processor.payWithLinkedCard(amount, card)
        var answer: TamsResponse? = null
        processor.response.subscribe { answer = it } // handed on on the main thread
        // The subscription is added after the call, and the answer still arrives because waitFor
        // drives the main looper that delivers it.
        waitFor { answer != null }
        return answer!!
    }

    @Test
    fun pinPadRefusesAShortPinAndReturnsThePreparedPin() {
        // Fills the PIN boxes one at a time to check that proceeding is gated on all four.
        val pad = Robolectric.buildActivity(UserPinEntryActivity::class.java).setup().get()
        pad.findViewById<EditText>(R.id.pinEdit).setText("1")
        pad.findViewById<EditText>(R.id.pinEdit2).setText("2")
        pad.findViewById<EditText>(R.id.pinEdit3).setText("3")
        pad.findViewById<Button>(R.id.proceedBtn).performClick()
        // With three digits typed, the proceed button leaves the pad open.
        assertFalse(pad.isFinishing)
        pad.findViewById<EditText>(R.id.pinEdit4).setText("4") // the last box submits
        assertTrue(pad.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(pad).resultCode)
        // The pad hands back pin_data that must equal the PIN held in the server record for the
        // agent, so what comes back is the prepared form and not the raw digits.
        assertEquals(server.agents["08011112222"]!!.get("pin").asString, shadowOf(pad).resultIntent.getStringExtra("pin_data"))
    }

    @Test
    fun walletPaymentIsRefusedWhenTheBalanceIsShortAndAcceptedOtherwise() {
        signIn("08033334444") // wallet balance 2500
        // The balance preference is what the option screen shows; the server keeps its own balance
        // of 2500 for this agent.
        Helper.savePreference(app, Helper.BALANCE, "2500.00")
        val screen = paymentOption("3000")
        assertEquals("2500.00", screen.findViewById<TextView>(R.id.walletBalanceText).text.toString())
        screen.findViewById<RadioButton>(R.id.radPayWithWallet).performClick()
        screen.findViewById<Button>(R.id.proceedBtn).performClick()
        confirm()
        // The screen still returns WALLET for 3000 although it exceeds 2500; the refusal comes
        // from the server request below.
        assertEquals(PaymentOption.WALLET, shadowOf(screen).resultIntent.getSerializableExtra("option"))
        // the wallet purchase as the service screens send it (TAMS "EXCHANGE")
        val purchase = { amount: String ->
            Requests.processRequest(tams, mapOf("action" to app.getString(R.string.tams_webapi_action), "amount" to amount,
                    "control" to "", "pin" to Helper.preparePin("4321"), "phoneno" to "08099990000", "network" to "MTNVTU",
                    "termid" to "1000000002", "userid" to "08033334444", "op" to "EXCHANGE"))
        }
        // Worked example: 3000 against a balance of 2500 is declined. 1500 is then approved,
        // leaving 2500 − 1500 = 1000 on the server.
        val refused = purchase("3000")
        assertEquals(VasResult.Result.DECLINED, refused.result)
        assertEquals("Insufficient wallet balance", refused.message)
        assertEquals(VasResult.Result.APPROVED, purchase("1500").result)
        assertEquals(1000.0, server.agents["08033334444"]!!.get("balance").asDouble, 0.001)
    }

    @Test
    fun linkedCardIsChosenPaysThroughTheCardDebitAndOnceDeletedStaysGone() {
        // The clear key encrypts the card that generateOnlineCard packs into the DO_UPDATE
        // request.
        val key = Helper.getClearKey()
        val linked = card("5399831111111111", "12", "30", "123")
        // Links the card when option is null; any other option, such as DELETE, is added to the
        // same request map.
        val link = { option: String? ->
            Requests.processRequest(tams, mutableMapOf("action" to "TAMS_WEBAPI", "userid" to "08011112222", "termid" to "1000000001",
                    "onetime" to "no", "control" to "DO_UPDATE", "value" to CardUtils.generateOnlineCard("1000000001", linked, key))
                    .apply { option?.let { put("option", it) } })
        }
        assertEquals(VasResult.Result.APPROVED, link(null).result)

        val screen = paymentOption("1500")
        screen.findViewById<RadioButton>(R.id.radPayWithLinkedCard).performClick()
        // Choosing the linked-card radio starts the card picker for a result; that intent is
        // reused so the result can be routed back.
        val pick = shadowOf(screen).nextStartedActivityForResult
        val select = Robolectric.buildActivity(SelectCardActivity::class.java, pick.intent).setup().get()
        val list = select.findViewById<RecyclerView>(R.id.list)
        // Cards load asynchronously, so the test waits for exactly the one linked card.
        waitFor { list.adapter!!.itemCount == 1 }
        // Measuring and laying out the list creates its view holders; without this,
        // findViewHolderForAdapterPosition would return null.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Feeds the picker's result back to the option screen, which then opens the card PIN
        // dialog.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(select).resultIntent)
        idle()
        val pinDialog = screen.supportFragmentManager.findFragmentByTag("PinDialog")!!.view!!
        pinDialog.findViewById<EditText>(R.id.cardPinEdit).setText("123")
        pinDialog.findViewById<Button>(R.id.cardPinOk).performClick()
        // A three-digit card PIN keeps the dialog added, so the same view is refilled below.
        assertTrue(screen.supportFragmentManager.findFragmentByTag("PinDialog")!!.isAdded) // short PIN refused
        pinDialog.findViewById<EditText>(R.id.cardPinEdit).setText("1234")
        pinDialog.findViewById<Button>(R.id.cardPinOk).performClick()
        idle()
        screen.findViewById<Button>(R.id.proceedBtn).performClick()
        confirm()
        // The chosen card travels back as a serializable extra, and the debits below use that
        // copy.
        val chosen = shadowOf(screen).resultIntent.getSerializableExtra("selected_card") as Card
        assertEquals(PaymentOption.LINKED_CARD, shadowOf(screen).resultIntent.getSerializableExtra("option"))

        assertEquals(TamsResponse.Status.APPROVED, pay(1500, chosen, "1234").result)
        // After the 1500 debit the card record reads 18500. The next line checks that the agent's
        // wallet gained the same 1500.
        assertEquals(18500.0, cards.cards["5399831111111111"]!!.get("balance").asDouble, 0.001)
        assertEquals(51500.0, server.agents["08011112222"]!!.get("balance").asDouble, 0.001)
        // apply mutates the same Card object, so its pin stays 9999 until the next line sets it
        // back to 1234.
        assertEquals("Incorrect card PIN", pay(1500, chosen.apply { pin = "9999" }, "1234").message)
        assertEquals("Invalid transaction PIN", pay(1500, chosen.apply { pin = "1234" }, "0000").message)
        // 50000 is more than the 18500 left on the card, which gives the insufficient-funds
        // answer.
        assertEquals("Insufficient funds", pay(50000, chosen, "1234").message)

        assertEquals(VasResult.Result.APPROVED, link("DELETE").result)
        // A fresh picker with no intent extras reloads from the server, where the card was just
        // deleted.
        val again = Robolectric.buildActivity(SelectCardActivity::class.java).setup().get()
        // The picker shows its empty text once the load returns no cards.
        waitFor { again.findViewById<TextView>(R.id.emptyText).visibility == android.view.View.VISIBLE }
        assertEquals(0, again.findViewById<RecyclerView>(R.id.list).adapter!!.itemCount)
    }

    @Test
    fun newCardIsEnteredOnTheCardPagesAndCheckedBeforeItIsReturned() {
        val form = Robolectric.buildActivity(MyCardEditActivity::class.java).setup().get()
        // Idles so that the form's setup posted to the main looper runs before the fields are
        // filled.
        idle()
        form.findViewById<EditText>(R.id.card_number_field).setText("5399831111111111")
        form.findViewById<EditText>(R.id.card_expiry).setText("0120")
        form.findViewById<EditText>(R.id.card_cvv).setText("123")
        form.findViewById<EditText>(R.id.card_name).setText("ADA AGENT")
        val next = form.findViewById<Button>(R.id.next)
        next.performClick()
        // Expiry 0120 is in the past, so Next keeps the form open.
        assertFalse(form.isFinishing) // expired
        form.findViewById<EditText>(R.id.card_expiry).setText("1230")
        // Clicking Next up to four times walks the remaining pages; the guard stops clicks once
        // the form has finished.
        repeat(4) { if (!form.isFinishing) next.performClick() }
        val data = shadowOf(form).resultIntent
        assertEquals("5399831111111111", data.getStringExtra("card_number"))
        // The form returns the expiry as MM/YY, turning the typed 1230 into 12/30.
        assertEquals("12/30", data.getStringExtra("card_expiry"))
        assertEquals("123", data.getStringExtra("card_cvv"))
        assertEquals("ADA AGENT", data.getStringExtra("card_holder_name"))
        // The card-debit route answers Invalid expiry date when the expiry 12/31 is sent for this
        // PAN, which has been entered with 12/30 in every other step.
        assertEquals("Invalid expiry date", pay(1000, card("5399831111111111", "12", "31", "123"), "1234").message)
    }
}
