/*
 * Drives the LCC toll payment from its main-screen tile through FromTheStart, reaching LCCActivity
 * and answering the PIN pad and payment-option screens by injecting their results. validatedScreen
 * leaves account 0101234567 validated and its customer accepted. The tests then either pay 1,500
 * from the wallet or change the account and check that validation runs again. On this screen the
 * PIN is asked for before the payment option.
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
import com.quavirex.payvice.util.Helper
import com.quavirex.payvice.util.PaymentOption
import com.quavirex.payvice.vas.lcc.activites.LCCActivity
import com.quavirex.payvice.vas.lcc.activites.LCCResultActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** From the app's start: the LCC toll tile, the account validated and paid from the wallet, the result screen. */
@RunWith(RobolectricTestRunner::class)
class LccFlowTest {
    private val start = FromTheStart()

    /** From the LCC tile: account 0101234567 and phone typed, validated and its customer accepted. */
    private fun validatedScreen(): LCCActivity {
        val main = start.mainScreen()
        start.tap(main, R.id.tolls_fairsRV)
        val screen = start.next<LCCActivity>(main)
        screen.findViewById<EditText>(R.id.accountNumber).setText("0101234567")
        screen.findViewById<EditText>(R.id.beneficiaryPhoneNo).setText("08022223333")
        screen.findViewById<TextView>(R.id.proceedBtn).performClick()
        // Proceed first validates the account. The dialog shows the customer name with two spaces,
        // and accepting it returns to the form.
        start.waitFor { start.dialogMessage()?.contains("KEMI  ADEYEMI") == true }
        (start.topDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return screen
    }

    @Test
    fun aTollAccountIsPaidFromItsTile() {
        val screen = validatedScreen()
        screen.findViewById<EditText>(R.id.txtAmount).setText("1500")
        screen.findViewById<TextView>(R.id.proceedBtn).performClick()
        // The PIN pad comes first and the payment option second, and each result is fed back with
        // receiveResult.
        val pin = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(pin.intent, Activity.RESULT_OK, Intent().putExtra("pin_data", Helper.preparePin("1234")))
        val option = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(option.intent, Activity.RESULT_OK, Intent().putExtra("option", PaymentOption.WALLET))
        val result = start.next<LCCResultActivity>(screen)
        assertEquals("Transaction Approved", result.findViewById<TextView>(R.id.status_message).text.toString())
        // The wallet debit is checked on the server's own agent record.
        assertEquals(48500.0, start.standIns.server.agents["08011112222"]!!.get("balance").asDouble, 0.001)
    }

    @Test
    fun anAccountEditedAfterItsValidationIsValidatedAgain() {
        val screen = validatedScreen()
        // Editing the account after validation must discard that validation, so proceed checks the
        // new account instead of paying.
        screen.findViewById<EditText>(R.id.accountNumber).setText("0100000000")
        screen.findViewById<EditText>(R.id.txtAmount).setText("1500")
        // The edit is checked twice, so a refusal cannot clear the edit and let a second press
        // through to payment.
        repeat(2) {
            screen.findViewById<TextView>(R.id.proceedBtn).performClick()
            start.waitFor { start.dialogMessage() == "Invalid LCC account number 0100000000" }
            start.topDialog().dismiss()
        }
        // generateSequence drains every started activity until null, and none of them may be the
        // PIN pad.
        assertTrue(generateSequence { shadowOf(screen).nextStartedActivity }.none { it.component?.className == UserPinEntryActivity::class.java.name })
    }
}
