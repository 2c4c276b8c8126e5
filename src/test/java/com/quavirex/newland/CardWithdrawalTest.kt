/*
 * Drives a card withdrawal end to end under Robolectric, against the servers the application
 * starts and a card presented through ME3xDriver. setUp sets the host type to POSVAS, grants the
 * Bluetooth permissions and bonds a reader and a printer. It then preps terminal 2070PV01 through
 * TermMagmActivity and waits until the prepped flag is saved, so terminal keys and parameters are
 * in place before any payment. withdraw() presents a card and opens VasPurchaseProcessor; if no
 * reader is saved yet it picks one from the device list, then confirms and waits for the screen to
 * finish. One test follows the flow from the main screen to a printed receipt; the other saves the
 * reader first and checks that a decline is reversed.
 */
package com.quavirex.newland

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.newland.me.ME3xDriver
import com.quavirex.payvice.App
import com.quavirex.payvice.R
import com.quavirex.payvice.TermMagmActivity
import com.quavirex.payvice.VasPurchaseProcessor
import com.quavirex.payvice.FromTheStart
import com.quavirex.payvice.activities.PrintActivity
import com.quavirex.payvice.activities.ResultVasActivity
import com.quavirex.payvice.printer.BluetoothActivity
import com.quavirex.payvice.printer.BluetoothPrinter
import com.quavirex.payvice.printer.PrinterService
import com.quavirex.payvice.vas.vicebanking.ui.TransferAmountEntry
import com.quavirex.payvice.vas.vicebanking.ui.TransferBankSelection
import com.quavirex.poslib.deviceinterface.DeviceState
import com.quavirex.poslib.deviceinterface.bluetooth.BluetoothMposDevice
import com.quavirex.poslib.utils.AccountType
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

/** Card withdrawal: terminal setup loads the reader's keys, the agent picks the reader, the card host approves or declines. */
@RunWith(RobolectricTestRunner::class)
class CardWithdrawalTest {
    /**
     * FromTheStart casts the application to StandInApp, so these servers are the ones the app's
     * saved settings already point at.
     */
    private val app = RuntimeEnvironment.getApplication() as App
    private val start = FromTheStart()
    private val standIns = start.standIns
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)
    /**
     * Fixed addresses for the two bonded devices: the reader's address is checked as the saved
     * attached device, and the printer's address is handed back as the chosen printer.
     */
    private val reader = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
    private val printer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66")

    @Before
    fun setUp() {
        prefs.edit().putString(app.getString(R.string.key_host_type), "POSVAS").commit()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(reader).setName("Newland ME30S")
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(setOf(reader, printer))
        val setup = Robolectric.buildActivity(TermMagmActivity::class.java).setup().get()
        setup.findViewById<EditText>(R.id.terminal_id).setText("2070PV01")
        setup.findViewById<Button>(R.id.btn_prep_terminal).performClick()
        // Prep completes asynchronously, so the wait idles the main looper until the prepped
        // preference turns true, failing after 20 seconds.
        waitFor { prefs.getBoolean(app.getString(R.string.key_is_terminal_prepped), false) }
    }

    private fun waitFor(done: () -> Boolean) {
        // Polls every 20 ms and runs posted main-thread work in between, for up to 20 seconds; the
        // final assert re-checks the condition, so a timeout fails the test instead of returning
        // quietly.
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(done())
    }

    /** Withdraws [amount] kobo with the card in the reader, confirming on the screen; returns the finished screen. */
    private fun withdraw(pan: String, pin: String, amount: Long, intent: Intent = Intent(app, VasPurchaseProcessor::class.java)
            .putExtra("account_type", AccountType.DEFAULT_UNSPECIFIED).putExtra("Ref_Code", "NEWLAND-MPOS~W1~Cash In/Cash Out~Withdrawal~2070PV01")
            .putExtra("transaction_amount", amount).putExtra("additional_amount", 0L)
            .putExtra("vas_transaction", "{\"vas4Data\":{\"card\":\"journalMeantToBeReplacedInPostLibHostLib\"}}")): Activity {
        // The card is presented before the screen is built, so it is waiting in the reader when
        // the purchase asks for it; its track data joins the given PAN to a fixed suffix.
        ME3xDriver.present(ME3xDriver.Card(pan + "D30122210000000000F", "5F340101950500000080009B02E8004F07A0000000041010", pin, "ADA OBI"))
        val activity = Robolectric.buildActivity(VasPurchaseProcessor::class.java, intent).setup().get()
        // The device picker appears only while no reader address is saved. The first test reaches
        // this branch and taps the single listed device, which then becomes the saved reader; the
        // decline test saves the address first and skips the branch.
        if (!prefs.contains(BluetoothMposDevice.ATTACHED_BLUETOOTH_DEVICE)) {
            waitFor { activity.fragmentManager.findFragmentByTag("BTSelectorDialog")?.view != null }
            val list = activity.fragmentManager.findFragmentByTag("BTSelectorDialog").view!!.findViewById<ListView>(android.R.id.list)
            assertEquals(1, list.adapter.count)
            list.performItemClick(null, 0, 0)
        }
        // The confirmation dialog appears once the reader is in use; its positive button sends the
        // request, and the screen finishing marks the end of processing.
        waitFor { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { activity.isFinishing }
        return activity
    }

    @Test
    fun agentWithdrawsByCardFromTheAppsStartAndPrintsTheReceipt() {
        val main = start.mainScreen()
        // Position 1 of the banking row opens bank selection, which leads on to amount entry.
        start.tap(main, R.id.bankingRecyclerView, 1)
        val entry = start.next<TransferAmountEntry>(start.next<TransferBankSelection>(main))
        entry.findViewById<TextView>(R.id.txtAmount).text = "2,000.00"
        entry.findViewById<View>(R.id.btnenter).performClick()
        // The confirmation must mention N2000 before it is accepted; a PIN dialog with pinEntry
        // follows, and accepting it starts the purchase.
        start.waitFor { start.dialogMessage()?.contains("N2000") == true }
        (start.topDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        start.waitFor { start.topDialog().findViewById<EditText>(R.id.pinEntry) != null }
        start.topDialog().findViewById<EditText>(R.id.pinEntry).setText("1234")
        (start.topDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The amount screen starts the purchase for a result; the intent is kept both to run the
        // purchase and to deliver its result back later.
        val pay = shadowOf(entry).nextStartedActivityForResult
        val balance = standIns.server.agents["08011112222"]!!.get("balance").asDouble
        // The amount argument is 0 because the amount screen's intent already carries the N2,000
        // that was typed, so the default intent is not used.
        val processor = withdraw("5399830000000011", "1234", 0, pay.intent)

        // The card paid N2,000 and the server credited the wallet with it less the fee.
        assertEquals(reader.address, prefs.getString(BluetoothMposDevice.ATTACHED_BLUETOOTH_DEVICE, ""))
        assertEquals(300000L, standIns.cardHost.balances["5399830000000011"])
        val credit = standIns.server.transactions.last()
        assertEquals("WITHDRAWAL", credit.get("product").asString)
        // The wallet balance was read before the card was used, so the credit is checked as a
        // difference; amount plus fee must equal 2000, so a fee of 20 would leave a credit of
        // 1980.
        assertEquals(balance + credit.get("amount").asDouble, standIns.server.agents["08011112222"]!!.get("balance").asDouble, 0.001)
        assertEquals(2000.0, credit.get("amount").asDouble + credit.get("fee").asDouble, 0.001)
        val shown = start.next<ResultVasActivity>(processor)
        assertEquals("Approved", shown.findViewById<TextView>(R.id.vasresult).text.toString())

        // The amount screen gets the result and opens the receipt, which prints on the paired printer.
        shadowOf(entry).receiveResult(pay.intent, Activity.RESULT_OK, shadowOf(processor).resultIntent)
        val print = start.next<PrintActivity>(entry)
        assertTrue(print.findViewById<TextView>(R.id.receipt).text.contains("Ref: " + credit.get("reference").asString))
        // The first print tap finds no printer connected and asks for a device. The result carries
        // the bonded printer's address, and the private bluetoothPrinter field is read by
        // reflection to wait for the connection before the second tap prints.
        shadowOf(print).clickMenuItem(R.id.action_print)
        shadowOf(print).receiveResult(shadowOf(print).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                Intent().putExtra(BluetoothActivity.EXTRA_DEVICE_ADDRESS, printer.address))
        val bluetoothPrinter = PrintActivity::class.java.getDeclaredField("bluetoothPrinter").apply { isAccessible = true }.get(print) as BluetoothPrinter
        start.waitFor { bluetoothPrinter.isBluetoothConnected }
        shadowOf(print).clickMenuItem(R.id.action_print)
        // The bytes written to the printer's RFCOMM socket are read back from its shadow and
        // checked for the type, status and amount lines.
        val sink = shadowOf(printer.createRfcommSocketToServiceRecord(PrinterService.SPP_UUID)).outputStreamSink
        val printed = String(ByteArray(sink.available()).also { sink.read(it) })
        assertTrue(printed, printed.contains("WITHDRAWAL") && printed.contains("APPROVED") && printed.contains("AMOUNT: N2000"))
    }

    @Test
    fun cardOverItsBalanceIsDeclinedAndRolledBack() {
        // Saving the reader's address up front skips the device picker in withdraw().
        prefs.edit().putString(BluetoothMposDevice.ATTACHED_BLUETOOTH_DEVICE, reader.address).commit()
        // This requests 200000 kobo against a card whose balance must still be 150000 afterwards.
        // The host's last record carries code "51" and is marked reversed, and the screen's result
        // reports DECLINED.
        val activity = withdraw("5061040000000022", "4321", 200000)
        assertEquals(DeviceState.DECLINED, shadowOf(activity).resultIntent.getSerializableExtra("state"))
        assertEquals(150000L, standIns.cardHost.balances["5061040000000022"])
        val record = standIns.cardHost.records.last()
        assertEquals("51", record.get("code").asString)
        assertTrue(record.get("reversed").asBoolean)
    }
}
