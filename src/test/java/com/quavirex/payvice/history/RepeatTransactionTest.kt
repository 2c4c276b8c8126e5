/*
 * Runs from the app's start through FromTheStart, whose server, app, mainScreen, next, waitFor and
 * topDialog carry the tests from screen to screen. rows goes through the drawer to history, opens
 * one list and applies a menu filter, accepting both date dialogs as offered. It then waits for
 * the search indicator to go and reads the titles of the laid-out rows. The first test has Bayo
 * tip Ada's wallet and Ada fund her wallet from a card, then checks those movements and an airtime
 * purchase in the filtered lists. The second repeats a purchase for a new amount paid from the
 * wallet and checks the server's last transaction and the balance.
 */
package com.quavirex.payvice.history

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.quavirex.payvice.FromTheStart
import com.quavirex.payvice.R
import com.quavirex.payvice.activities.HistoryOfTransactions
import com.quavirex.payvice.activities.MainActivity
import com.quavirex.payvice.activities.RepeatTransactionActivity
import com.quavirex.payvice.activities.TransactionHistoryActivity_D
import com.quavirex.payvice.activities.TransactionHistoryDetailActivity_D
import com.quavirex.payvice.commons.VasResult
import com.quavirex.payvice.data.source.local.entitiy.Card
import com.quavirex.payvice.paymentprocessors.DebitCardProcessor
import com.quavirex.payvice.payviceservices.Requests
import com.quavirex.payvice.util.Helper
import com.quavirex.payvicegamesdk.TamsResponse
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import standin.CardDebitRoutes

/** From the app's start: history, one purchase's details, and the purchase repeated (amount, PIN, wallet); wallet moves listed. */
@RunWith(RobolectricTestRunner::class)
class RepeatTransactionTest {
    private val start = FromTheStart()
    private val server = start.standIns.server
    private val app = start.app

    private fun click(screen: android.app.Activity, id: Int) {
        screen.findViewById<View>(id).performClick()
        // Running the looper after each click lets the click's posted work, such as a new layout
        // or screen, finish before the next step.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Drawer, history, the list [card] filtered by menu entry [filter] with today's dates: the rows' titles. */
    private fun rows(main: MainActivity, card: Int, filter: Int): List<String> {
        main.navigationView!!.menu.performIdentifierAction(R.id.nav_history, 0)
        val history = start.next<TransactionHistoryActivity_D>(main)
        click(history, card)
        val screen = start.next<HistoryOfTransactions>(history)
        val list = screen.findViewById<RecyclerView>(android.R.id.list)
        start.waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        screen.supportFragmentManager.fragments[0].onOptionsItemSelected(RoboMenuItem(filter))
        // The looper runs after each accept, so the second dialog is showing before it is fetched.
        repeat(2) { (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); shadowOf(Looper.getMainLooper()).idle() }
        // The search indicator going away marks the filtered request as answered.
        start.waitFor { screen.findViewById<View>(R.id.search_indicator).visibility != View.VISIBLE }
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        // Only children laid out in the 1080 by 1920 area are read, which covers these short
        // filtered lists.
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.history_tran_type_title).text.toString() }
    }

    @Test
    fun aTipAndACardFundingAreListedForBothAgentsAndAirtimeAlone() {
        val ada = server.agents["08011112222"]!!
        // A 200.0 MTN airtime debit for Ada, the single row the Airtime filter later shows.
        CardDebitRoutes.Wallet.debit(server, ada, 200.0, ada.get("pin").asString, "MTN", "08030001111")
        // Bayo's devices gain the device id the login test treats as registered, so that device is
        // accepted for him too.
        server.agents["08033334444"]!!.getAsJsonArray("devices").add("registered-device-01")
        var main = start.mainScreen("08033334444", "Bayo@2020")
        // the tip screen's request: Bayo tips Ada's wallet
        assertEquals(VasResult.Result.APPROVED, Requests.sendTransferRequest(app, "1000000001", "500", Helper.preparePin("4321")).result)
        assertEquals(listOf("WALLET TRANSFER"), rows(main, R.id.walletCD, 2)) // DEBIT (the list is sorted: COMMISSION, CREDIT, DEBIT)

        main = start.mainScreen()
        var funded: TamsResponse? = null
        // The processor emits the server's answer on response; keeping it in funded lets waitFor
        // end once the card funding is answered.
        DebitCardProcessor(main, Helper.preparePin("1234")).apply { response.subscribe { funded = it } }
                .payWithLinkedCard(1000, Card().apply { PAN = "5399831111111111"; expiryMonth = "12"; expiryYear = "30"; CVV = "123"; cardHolder = "ADA AGENT" })
        start.waitFor { funded != null }
        // sorted() makes the check independent of the order of the rows.
        assertEquals(listOf("WALLET FUNDING", "WALLET TRANSFER"), rows(main, R.id.walletCD, 1).sorted()) // CREDIT
        assertEquals(listOf("MTN"), rows(main, R.id.transactionCD, 1)) // Airtime
    }

    @Test
    fun aPurchaseOpenedFromHistoryIsRepeatedFromTheWallet() {
        val agent = server.agents["08011112222"]!!
        CardDebitRoutes.Wallet.debit(server, agent, 200.0, agent.get("pin").asString, "MTN", "08030001111")
        val main = start.mainScreen()
        main.navigationView!!.menu.performIdentifierAction(R.id.nav_history, 0)
        val history = start.next<TransactionHistoryActivity_D>(main)
        click(history, R.id.transactionCD)
        val all = start.next<HistoryOfTransactions>(history)
        val list = all.findViewById<RecyclerView>(android.R.id.list)
        start.waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        // The first row must be the purchase made above; the detail screen shows its beneficiary.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = start.next<TransactionHistoryDetailActivity_D>(all)
        assertEquals("08030001111", detail.findViewById<TextView>(R.id.history_recipient_textview).text.toString())

        click(detail, R.id.repeatButton)
        val repeat = start.next<RepeatTransactionActivity>(detail)
        // Amount 300, then PIN 1234, then the wallet as payment; each click runs the looper so the
        // next field exists.
        repeat.findViewById<EditText>(R.id.repeat_amount_edit).setText("300")
        click(repeat, R.id.repeat_proceed_button)
        repeat.findViewById<EditText>(R.id.authorize_pin_edit).setText("1234")
        click(repeat, R.id.authorize_pin_button)
        click(repeat, R.id.option_wallet)
        click(repeat, R.id.option_proceed_button)
        (start.topDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // status_reason exists only once the result layout is shown.
        start.waitFor { repeat.findViewById<TextView?>(R.id.status_reason) != null }
        assertEquals("Transaction successful", repeat.findViewById<TextView>(R.id.status_reason).text.toString())
        val again = server.transactions.last()
        assertEquals(listOf("MTN", "08030001111", 300.0), listOf(again.get("product").asString, again.get("beneficiary").asString, again.get("amount").asDouble))
        // The starting balance 50000.0 less the 200 purchase and the 300 repeat leaves 49500.0.
        assertEquals(50000.0 - 200 - 300, agent.get("balance").asDouble, 0.001)
    }
}
