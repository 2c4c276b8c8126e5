package com.quavirex.payvice.history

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
import com.quavirex.payvice.activities.RepeatTransactionActivity
import com.quavirex.payvice.activities.TransactionHistoryActivity_D
import com.quavirex.payvice.activities.TransactionHistoryDetailActivity_D
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.CardDebitRoutes

/** From the app's start: history, one purchase's details, and the purchase repeated (amount, PIN, wallet). */
@RunWith(RobolectricTestRunner::class)
class RepeatTransactionTest {
    private val start = FromTheStart()
    private val server = start.standIns.server

    @After
    fun tearDown() = start.standIns.stop()

    private fun click(screen: android.app.Activity, id: Int) {
        screen.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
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
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = start.next<TransactionHistoryDetailActivity_D>(all)
        assertEquals("08030001111", detail.findViewById<TextView>(R.id.history_recipient_textview).text.toString())

        click(detail, R.id.repeatButton)
        val repeat = start.next<RepeatTransactionActivity>(detail)
        repeat.findViewById<EditText>(R.id.repeat_amount_edit).setText("300")
        click(repeat, R.id.repeat_proceed_button)
        repeat.findViewById<EditText>(R.id.authorize_pin_edit).setText("1234")
        click(repeat, R.id.authorize_pin_button)
        click(repeat, R.id.option_wallet)
        click(repeat, R.id.option_proceed_button)
        (start.topDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        start.waitFor { repeat.findViewById<TextView?>(R.id.status_reason) != null }
        assertEquals("Transaction successful", repeat.findViewById<TextView>(R.id.status_reason).text.toString())
        val again = server.transactions.last()
        assertEquals(listOf("MTN", "08030001111", 300.0), listOf(again.get("product").asString, again.get("beneficiary").asString, again.get("amount").asDouble))
        assertEquals(50000.0 - 200 - 300, agent.get("balance").asDouble, 0.001)
    }
}
