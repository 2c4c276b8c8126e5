/*
 * Works the linked cards screen of MainActivity, reached through FromTheStart, whose app,
 * mainScreen and waitFor both tests share. openCards taps the drawer entry and runs the main
 * looper. It then returns the list of the last LinkedCardsFragment in the manager, the one from
 * the latest opening. A card is added by catching the activity started for result and feeding a
 * result with card extras back to MainActivity. The tests then check the list, the local card
 * table and the empty layout, on the first load and again after reopening.
 */
package com.quavirex.payvice.fragments

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.quavirex.payvice.R
import com.quavirex.payvice.activities.MainActivity
import com.quavirex.payvice.external.MyCardEditActivity
import com.quavirex.payvice.util.getDb
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.quavirex.payvice.FromTheStart

/** From the app's start: the drawer's linked cards list, a card added on the card pages, then deleted for good. */
@RunWith(RobolectricTestRunner::class)
class LinkedCardsTest {
    private val start = FromTheStart()
    private val app = start.app

    private fun openCards(main: MainActivity): RecyclerView {
        // performIdentifierAction runs the item's handler as a tap on it would.
        main.navigationView!!.menu.performIdentifierAction(R.id.nav_cards, 0)
        shadowOf(Looper.getMainLooper()).idle()
        return main.supportFragmentManager.fragments.filterIsInstance<LinkedCardsFragment>().last().view!!.findViewById(R.id.list)
    }

    @Test
    fun aCardIsLinkedFromTheDrawerAndOnceDeletedStaysDeleted() {
        val main = start.mainScreen()
        var list = openCards(main)
        // With no card stored yet, the screen first shows its empty layout.
        start.waitFor { main.findViewById<View>(R.id.emptyLayout).visibility == View.VISIBLE }

        main.findViewById<View>(R.id.addCardBtn).performClick()
        val form = shadowOf(main).nextStartedActivityForResult
        assertEquals(MyCardEditActivity::class.java.name, form.intent.component!!.className)
        // receiveResult hands MainActivity the card form's result as if MyCardEditActivity had
        // finished with RESULT_OK and these card fields.
        shadowOf(main).receiveResult(form.intent, Activity.RESULT_OK, Intent().putExtra("card_number", "5399831111111111")
                .putExtra("card_expiry", "12/30").putExtra("card_cvv", "123").putExtra("card_holder_name", "ADA AGENT"))
        start.waitFor { list.adapter!!.itemCount == 1 }
        // The stored PAN keeps only the first six and last four digits visible: 539983, six
        // asterisks, then 1111.
        assertEquals("539983******1111", app.getDb().cardDao().rxGetAll().blockingFirst().single().maskedPan)

        main.onBackPressed()
        list = openCards(main) // the stored card is listed again
        start.waitFor { list.adapter!!.itemCount == 1 }
        // Measuring and laying out give the list a size so row 0 gets a bound view holder;
        // otherwise findViewHolderForAdapterPosition can return null.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        // A long press opens a confirmation dialog, and its positive button deletes the card.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.credit_card_view).performLongClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        start.waitFor { app.getDb().cardDao().rxGetAll().blockingFirst().isEmpty() }

        main.onBackPressed()
        list = openCards(main) // nothing stored: downloaded again, and the server no longer has it
        // The fragment is looked up again on each poll, so the check reads the one created by the
        // latest opening.
        start.waitFor { main.supportFragmentManager.fragments.filterIsInstance<LinkedCardsFragment>().last().view!!.findViewById<View>(R.id.emptyLayout).visibility == View.VISIBLE }
        assertEquals(0, list.adapter!!.itemCount)
    }

    @Test
    fun aCardTheServerRefusesShowsTheRefusalAndIsNotLinked() {
        val main = start.mainScreen()
        openCards(main)
        start.waitFor { main.findViewById<View>(R.id.emptyLayout).visibility == View.VISIBLE }
        main.findViewById<View>(R.id.addCardBtn).performClick()
        val form = shadowOf(main).nextStartedActivityForResult
        // A card number the server refuses, unlike the one in the first test.
        shadowOf(main).receiveResult(form.intent, Activity.RESULT_OK, Intent().putExtra("card_number", "5399830000000009")
                .putExtra("card_expiry", "12/30").putExtra("card_cvv", "123").putExtra("card_holder_name", "ADA AGENT"))
        // the answer comes on the worker thread; the dialog shows on the main thread
        start.waitFor { start.dialogMessage() == "Could not link this card. Please try again" }
        // The refused card is not written to the local table.
        assertTrue(app.getDb().cardDao().rxGetAll().blockingFirst().isEmpty())

        main.onBackPressed()
        val list = openCards(main) // downloaded again: the server has no card either
        start.waitFor { main.supportFragmentManager.fragments.filterIsInstance<LinkedCardsFragment>().last().view!!.findViewById<View>(R.id.emptyLayout).visibility == View.VISIBLE }
        assertEquals(0, list.adapter!!.itemCount)
    }
}
