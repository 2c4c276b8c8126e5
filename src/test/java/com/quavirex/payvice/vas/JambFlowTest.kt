/*
 * Walks the JAMB e-PIN purchase from the main screen using the FromTheStart helper, which supplies
 * the main screen, the dialog lookups and the server. The first pass validates a confirmation
 * code, lets the server fill in the phone number, pays from the wallet and reads the e-PIN the
 * server recorded. The second pass selects the one product with a proxy code; it must show that
 * same e-PIN without recording a new transaction. On this screen the payment option is asked for
 * before the PIN.
 */
package com.quavirex.payvice.vas

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.quavirex.payvice.FromTheStart
import com.quavirex.payvice.R
import com.quavirex.payvice.activities.ResultVasActivity2
import com.quavirex.payvice.util.VasServices
import com.quavirex.payvice.util.Helper
import com.quavirex.payvice.util.PaymentOption
import com.quavirex.payvice.vas.jamb.ui.JambActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** From the app's start: the JAMB tile, the code validated, the e-PIN bought from the wallet and requeried. */
@RunWith(RobolectricTestRunner::class)
class JambFlowTest {
    private val start = FromTheStart()
    private val products = VasServices.SERVICES["JAMB"]!!.products

    /**
     * Waits for a dialog whose message contains the text, then presses its positive button and
     * idles. With an empty string, any dialog that has a message matches.
     */
    private fun proceed(message: String) {
        start.waitFor { start.dialogMessage()?.contains(message) == true }
        (start.topDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun anEpinIsBoughtForAValidCodeAndRequeried() {
        val main = start.mainScreen()
        start.tap(main, R.id.EPinRecyclerView)
        var screen = start.next<JambActivity>(main)
        // Selecting a product is followed by a dialog, which is accepted here without checking its
        // text.
        screen.onSelectProduct(products[0])
        proceed("")
        screen.findViewById<EditText>(R.id.confirmation_codeET).setText("1234567890")
        screen.findViewById<Button>(R.id.checkButton).performClick()
        proceed("")
        // The phone number is filled in by the code's validation, not typed.
        assertEquals("08031112233", screen.findViewById<EditText>(R.id.phoneNumberET).text.toString())
        screen.findViewById<EditText>(R.id.emailET).setText("amaka@example.com")
        screen.findViewById<Button>(R.id.checkButton).performClick()
        // The second check press asks for the payment option first; the wallet answer then leads
        // to the PIN pad.
        val option = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(option.intent, Activity.RESULT_OK, Intent().putExtra("option", PaymentOption.WALLET))
        val pin = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(pin.intent, Activity.RESULT_OK, Intent().putExtra("pin_data", Helper.preparePin("1234")))
        val bought = start.next<ResultVasActivity2>(screen)
        // The transaction count is kept so the requery below can prove it adds none.
        val recorded = start.standIns.server.transactions.size
        val epin = start.standIns.server.transactions.last().get("epin").asString
        assertTrue(bought.dataToDisplay.contains(epin))
        assertEquals(45300.0, start.standIns.server.agents["08011112222"]!!.get("balance").asDouble, 0.001)

        start.tap(main, R.id.EPinRecyclerView)
        screen = start.next(main)
        // single() also asserts that exactly one JAMB product has a proxy code.
        screen.onSelectProduct(products.single { it.proxyCode != null })
        screen.findViewById<EditText>(R.id.confirmation_codeET).setText("1234567890")
        screen.findViewById<EditText>(R.id.phoneNumberET).setText("08031112233")
        screen.findViewById<Button>(R.id.checkButton).performClick()
        assertTrue(start.next<ResultVasActivity2>(screen).dataToDisplay.contains(epin))
        // The count is unchanged, so the requery showed the stored e-PIN without a second
        // purchase.
        assertEquals(recorded, start.standIns.server.transactions.size)
    }
}
