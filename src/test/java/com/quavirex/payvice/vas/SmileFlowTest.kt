/*
 * Drives Smile internet purchases from the main screen through FromTheStart. Typing an account
 * starts its lookup and a dialog shows the customer. pay then answers the PIN pad with 1234 and
 * the payment option with the wallet, and reads the result screen's text. One test refuses an
 * unknown account, buys the second bundle from the bundle dialog, and then tops up 1,500 on a new
 * screen, checking the balance after each step and the two products the server recorded. The other
 * shows that proceeding without a chosen bundle stops at a field error.
 */
package com.quavirex.payvice.vas

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.quavirex.payvice.FromTheStart
import com.quavirex.payvice.R
import com.quavirex.payvice.activities.UserPinEntryActivity
import com.quavirex.payvice.activities.ResultVasActivity
import com.quavirex.payvice.activities.SmileServiceActivity
import com.quavirex.payvice.dialogs.BasePlanDialogFragment
import com.quavirex.payvice.util.Helper
import com.quavirex.payvice.util.PaymentOption
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** From the app's start: the Smile tile, a wrong account refused, a bundle bought and a top-up, each with the server's answer. */
@RunWith(RobolectricTestRunner::class)
class SmileFlowTest {
    private val start = FromTheStart()
    private val agent = start.standIns.server.agents["08011112222"]!!

    /**
     * Runs all work posted to the main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun validate(screen: SmileServiceActivity, account: String) {
        // Setting the text alone starts the lookup, so no button is pressed before waiting for the
        // dialog.
        screen.findViewById<EditText>(R.id.beneficiaryEdit).setText(account)
        start.waitFor { start.dialogMessage()?.startsWith("Customer Name") == true }
        assertEquals("Customer Name: IBRAHIM SULE\nAccount ID: $account", start.dialogMessage())
        (start.topDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        screen.findViewById<EditText>(R.id.beneficiaryPhone).setText("08031234567")
    }

    /** Proceed, PIN 1234 and the wallet as the PIN pad and payment-option screens answer; the result screen. */
    private fun pay(screen: SmileServiceActivity): String {
        screen.findViewById<TextView>(R.id.proceedBtn).performClick()
        val pin = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(pin.intent, Activity.RESULT_OK, Intent().putExtra("pin_data", Helper.preparePin("1234")))
        val option = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(option.intent, Activity.RESULT_OK, Intent().putExtra("option", PaymentOption.WALLET))
        // The result text is the server's answer for the purchase.
        return start.next<ResultVasActivity>(screen).findViewById<TextView>(R.id.vasresult).text.toString()
    }

    @Test
    fun aWrongAccountIsRefusedThenABundleIsBoughtAndAnAccountToppedUp() {
        val main = start.mainScreen()
        start.tap(main, R.id.internetServicesRecyclerView)
        var screen = start.next<SmileServiceActivity>(main)
        screen.findViewById<EditText>(R.id.beneficiaryEdit).setText("1402999999")
        // The unknown account is refused in a dialog, and the test moves on without dismissing it.
        start.waitFor { start.dialogMessage() == "Invalid Smile account 1402999999" }

        validate(screen, "1402000111")
        screen.findViewById<android.view.View>(R.id.selectAmountLayout).performClick()
        // The bundle list opens as a fragment tagged Bundle Dialog that may not exist at once, so
        // the test waits for it.
        start.waitFor { screen.supportFragmentManager.findFragmentByTag("Bundle Dialog") != null }
        (screen.supportFragmentManager.findFragmentByTag("Bundle Dialog") as BasePlanDialogFragment<*>).selector!!(1)
        // selector(1) chose the second plan, and idling lets the screen show its price and name.
        idle()
        assertEquals("4000 - 5GB Flexi", screen.findViewById<TextView>(R.id.selectableAmountText).text.toString())
        assertEquals("5GB Flexi bundle applied to 1402000111", pay(screen))
        // 46,000 is left after the 4,000 bundle.
        assertEquals(46000.0, agent.get("balance").asDouble, 0.001)

        start.tap(main, R.id.internetServicesRecyclerView)
        screen = start.next(main)
        validate(screen, "1402000111")
        screen.findViewById<TextView>(R.id.topUpRadBtn).performClick()
        screen.findViewById<EditText>(R.id.amountEdit).setText("1500")
        assertEquals("Top-up of N1500 applied to 1402000111", pay(screen))
        // 46,000 less the 1,500 top-up leaves 44,500.
        assertEquals(44500.0, agent.get("balance").asDouble, 0.001)
        // The last two server transactions are the bundle and then the top-up, in that order.
        assertEquals(listOf("Smile 5GB Flexi", "Smile Top-up"), start.standIns.server.transactions.takeLast(2).map { it.get("product").asString })
    }

    @Test
    fun aBundlePurchaseWithNoBundleChosenStopsBeforeThePin() {
        val main = start.mainScreen()
        start.tap(main, R.id.internetServicesRecyclerView)
        val screen = start.next<SmileServiceActivity>(main)
        validate(screen, "1402000111")
        screen.findViewById<TextView>(R.id.proceedBtn).performClick()
        // With no plan chosen, proceed sets an error on the amount field and starts no PIN pad.
        assertEquals("Please select a bundle", screen.findViewById<TextView>(R.id.selectableAmountText).error?.toString())
        assertTrue(generateSequence { shadowOf(screen).nextStartedActivity }.none { it.component?.className == UserPinEntryActivity::class.java.name })
    }
}
