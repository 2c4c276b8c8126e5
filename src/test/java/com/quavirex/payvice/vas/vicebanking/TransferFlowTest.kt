package com.quavirex.payvice.vas.vicebanking

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavirex.payvice.R
import com.quavirex.payvice.activities.ResultVasActivity
import com.quavirex.payvice.printer.BluetoothActivity
import com.quavirex.payvice.printer.PrinterService
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.util.Helper
import com.quavirex.payvice.vas.vicebanking.ui.TransferAmountEntry
import com.quavirex.payvice.vas.vicebanking.ui.TransferBankSelection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowDialog
import com.quavirex.payvice.FromTheStart

/** From the launcher: sign in, the transfer tile, bank and account, amount, validation, PIN, result and receipt. */
@RunWith(RobolectricTestRunner::class)
class TransferFlowTest {
    private val start = FromTheStart()
    private val app = start.app
    private val standIns = start.standIns
    /**
     * A getter, not a stored value, so every read fetches the agent's current record from the
     * server, such as the balance after the debit; the !! fails the test if that phone number
     * isn't seeded.
     */
    private val agent get() = standIns.server.agents["08011112222"]!!

    @Before
    fun setUp() {
        // what the Facebook SDK's init provider leaves on a device (StringUtils.isLocationOn reads its context),
        // without its calls home
        com.facebook.FacebookSdk::class.java.getDeclaredField("applicationContext").apply { isAccessible = true }.set(null, app)
        // Both fields are static, so the receiver passed to set is null; making them accessible
        // first is what lets the private fields be written.
        com.facebook.FacebookSdk::class.java.getDeclaredField("sdkInitialized").apply { isAccessible = true }.set(null, true)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun clickFirst(list: RecyclerView) {
        // Gives the list a fixed 800 by 1200 size and lays it out, because a RecyclerView creates
        // no view holders before layout and findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 800, 1200)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
    }

    /** The alert the screen shows once the server answered (Anko's AppCompat alerts). */
    private fun alertTitled(title: String): androidx.appcompat.app.AlertDialog {
        // The safe cast yields null for any other kind of dialog, so the condition stays false
        // until an AppCompat alert with this title is both the latest dialog and showing.
        start.waitFor { (ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)?.let { it.isShowing && it.findViewById<TextView>(R.id.alertTitle)?.text == title } == true }
        return ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
    }

    /** From the main screen to N5,000.00 to 0123456789 at Sample Bank, looked up and confirmed, paid with this PIN. */
    private fun transferWithPin(pinCode: String): TransferAmountEntry {
        val main = start.mainScreen()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION) // asked for at login
        // The bank list stored by login must be present before the banking tile is tapped, because
        // the bank picker below is filled from it.
        start.waitFor { SecureStorage.retrieve(Helper.BANK_LIST_RESPONSE, "").isNotEmpty() }
        clickFirst(main.findViewById(R.id.bankingRecyclerView))

        val selection = start.next<TransferBankSelection>(main)
        selection.binding.bankListEditText.performClick()
        idle()
        clickFirst(selection.bankListDialog.binding.recyclerView)
        // Sample Bank is the first row of that list, so clicking position 0 picks it.
        assertEquals("Sample Bank", selection.binding.bankListEditText.text.toString())
        selection.binding.tvAccountNumber.setText("0123456789")
        selection.findViewById<EditText>(R.id.comment).setText("rent")
        selection.findViewById<EditText>(R.id.tv_phone).setText("08099990000")
        selection.binding.actionNext.performClick()

        val entry = start.next<TransferAmountEntry>(selection)
        val amount = entry.findViewById<TextView>(R.id.txtAmount)
        // Worked through: 5 gives 0.05, 0 gives 0.50, and each 00 moves two places, giving 50.00
        // and then 5,000.00.
        for (key in listOf(R.id.btn5, R.id.btn0, R.id.btn00, R.id.btn00)) entry.findViewById<View>(key).performClick()
        assertEquals("5,000.00", amount.text.toString()) // from 0.00, each digit moves the point one place
        entry.findViewById<View>(R.id.btnenter).performClick()

        // Pressing enter starts the account lookup; the confirmation alert appears only after the
        // server answers with the beneficiary and fee.
        val confirm = alertTitled("Account verified")
        val shownLookup = confirm.findViewById<TextView>(android.R.id.message)!!.text
        assertTrue(shownLookup.toString(), shownLookup.contains("Beneficiary - ADA OKAFOR") && shownLookup.contains("Convenience fee - N10.0"))
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // The PIN prompt is a platform AlertDialog, not an AppCompat one, hence a different cast
        // than in alertTitled.
        val pin = ShadowDialog.getLatestDialog() as AlertDialog
        pin.findViewById<EditText>(R.id.pinEntry).setText(pinCode)
        pin.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Returned so each test can pick up the result screen that the amount screen starts.
        return entry
    }

    @Test
    fun agentTransfersFromTheMainScreenSeesTheServersAnswerAndPrintsTheReceipt() {
        val entry = transferWithPin("1234")
        val answer = alertTitled("Response")
        assertEquals("Transfer successful", answer.findViewById<TextView>(android.R.id.message)!!.text.toString())
        answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The 5,000 sent plus the N10 convenience fee shown in the lookup: 50,000 - 5,010 =
        // 44,990.
        assertEquals(50_000.0 - 5010, agent.get("balance").asDouble, 0.001)
        // The server records the beneficiary as the picked bank's code and the account number,
        // joined by a slash.
        assertEquals("000013/0123456789", standIns.server.transactions.last().get("beneficiary").asString)
        val result = start.next<ResultVasActivity>(entry)
        assertEquals("Transfer Successful", result.findViewById<TextView>(R.id.vasresult).text.toString())

        // print: pick the paired printer, then the receipt goes out
        val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(adapter).setEnabled(true)
        val device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")
        // BluetoothClass is built through its Parcelable creator from one written int;
        // setDataPosition(0) rewinds the parcel so the creator reads that int back.
        shadowOf(device).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(Parcel.obtain().apply { writeInt(0x040680); setDataPosition(0) }))
        shadowOf(adapter).setBondedDevices(setOf(device))
        // With no printer chosen yet, this first print request starts the device picker for a
        // result.
        result.onOptionsItemSelected(RoboMenuItem(R.id.action_print))
        val pick = shadowOf(result).nextStartedActivityForResult
        // Answers the picker as if the paired device had been chosen, handing back its address.
        shadowOf(result).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putExtra(BluetoothActivity.EXTRA_DEVICE_ADDRESS, device.address))
        idle()
        // The second print request, now with a device address known, sends the receipt.
        result.onOptionsItemSelected(RoboMenuItem(R.id.action_print))
        val sink = shadowOf(device.createRfcommSocketToServiceRecord(PrinterService.SPP_UUID)).outputStreamSink
        val receipt = StringBuilder()
        // Receipt bytes may arrive over several polls, so each poll drains whatever is available
        // into the builder until the success heading has come in.
        start.waitFor { receipt.append(String(ByteArray(sink.available()).also { sink.read(it) })).contains("TRANSFER SUCCESSFUL") }
        assertTrue(receipt.toString(), receipt.contains("NAME: ADA OKAFOR") && receipt.contains("ACCOUNT: 0123456789")
                && receipt.contains("N 5,000.00"))
    }

    @Test
    fun aWrongPinIsRefusedAndTheDeclineShownWithoutDebit() {
        val entry = transferWithPin("0000")
        val answer = alertTitled("Response")
        assertEquals("Invalid transaction PIN", answer.findViewById<TextView>(android.R.id.message)!!.text.toString())
        answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // A declined answer still leads to the result screen, marked unsuccessful.
        assertEquals("Transfer Unsuccessful", start.next<ResultVasActivity>(entry).findViewById<TextView>(R.id.vasresult).text.toString())
        // The balance is still 50,000: neither the amount nor the fee was taken.
        assertEquals(50_000.0, agent.get("balance").asDouble, 0.001)
    }
}
