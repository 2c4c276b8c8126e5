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
import android.preference.PreferenceManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.quavirex.payvice.R
import com.quavirex.payvice.activities.ResultVasActivity
import com.quavirex.payvice.commons.BaseView
import com.quavirex.payvice.printer.BluetoothActivity
import com.quavirex.payvice.printer.PrinterService
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.token.RemoteTokenandBankList
import com.quavirex.payvice.util.Helper
import com.quavirex.payvice.util.Prefs
import com.quavirex.payvice.vas.vicebanking.ui.TransferAmountEntry
import com.quavirex.payvice.vas.vicebanking.ui.TransferBankSelection
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowDialog
import standin.LoginRoutes
import standin.TransferRoutes
import standin.VasServer

/** Waits for ViewModelFactory (and the withdrawal classes TransferAmountEntry names); then moves to src/test/java. */
@RunWith(RobolectricTestRunner::class)
class TransferFlowTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = VasServer(0).also { LoginRoutes.register(it) }.start()
    private val transfers = TransferRoutes.register(server)
    private val agent get() = server.agents["08011112222"]!!

    @Before
    fun setUp() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(Prefs.RETROFIT_BASE_URL, server.url() + "api/").commit()
        // what the Facebook SDK's init provider leaves on a device (StringUtils.isLocationOn reads its context),
        // without its calls home; and the location permission granted at login (LocationEvent)
        com.facebook.FacebookSdk::class.java.getDeclaredField("applicationContext").apply { isAccessible = true }.set(null, app)
        com.facebook.FacebookSdk::class.java.getDeclaredField("sdkInitialized").apply { isAccessible = true }.set(null, true)
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
        SecureStorage.store(Helper.USER_ID, "08011112222")
        SecureStorage.store(Helper.TERMINAL_ID, agent.get("walletId").asString)
        SecureStorage.store(Helper.PLAIN_PASSWORD, "Secret123!")
        SecureStorage.store(Helper.STORED_PASSWORD, agent.get("password").asString)
        RemoteTokenandBankList.getToken(object : BaseView { override fun showError(error: String?) {} })
        waitFor { SecureStorage.retrieve(Helper.BANK_LIST_RESPONSE, "").isNotEmpty() }
    }

    @After
    fun tearDown() = server.stop()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
        assertTrue(done())
    }

    /** The alert the screen shows last once the server answered (Anko's AppCompat alerts). */
    private fun alertTitled(title: String): androidx.appcompat.app.AlertDialog {
        waitFor { (ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)?.let { it.isShowing && it.findViewById<TextView>(R.id.alertTitle)?.text == title } == true }
        return ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
    }

    @Test
    fun agentTransfersToAnAccountSeesTheResultAndPrintsTheReceipt() {
        val selection = Robolectric.buildActivity(TransferBankSelection::class.java, Intent(app, TransferBankSelection::class.java)
                .putExtra("transfer_type", TransferAmountEntry.TRANSACTION_TYPE.TRANSFER)).setup().get()
        selection.binding.bankListEditText.performClick()
        idle()
        val banks = selection.bankListDialog.binding.recyclerView
        banks.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY))
        banks.layout(0, 0, 800, 1200)
        banks.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        assertEquals("Sample Bank", selection.binding.bankListEditText.text.toString())
        selection.binding.tvAccountNumber.setText("0123456789")
        selection.findViewById<EditText>(R.id.comment).setText("rent")
        selection.findViewById<EditText>(R.id.tv_phone).setText("08099990000")
        selection.binding.actionNext.performClick()

        val entry = Robolectric.buildActivity(TransferAmountEntry::class.java, shadowOf(selection).nextStartedActivity).setup().get()
        val amount = entry.findViewById<TextView>(R.id.txtAmount)
        entry.findViewById<View>(R.id.btnenter).performClick()
        assertEquals("Enter valid amount", amount.error)
        assertTrue(transfers.pending.isEmpty())
        entry.findViewById<View>(R.id.btn5).performClick()
        entry.findViewById<View>(R.id.btn00).performClick()
        assertEquals("5,000.00", amount.text.toString())
        entry.findViewById<View>(R.id.btnenter).performClick()

        val confirm = alertTitled("Account verified")
        assertTrue(confirm.findViewById<TextView>(android.R.id.message)!!.text.contains("Beneficiary - ADA OKAFOR"))
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val pin = ShadowDialog.getLatestDialog() as AlertDialog
        pin.findViewById<EditText>(R.id.pinEntry).setText("1234")
        pin.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        alertTitled("Response").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(50_000.0 - 5010, agent.get("balance").asDouble, 0.001)
        assertEquals("000013/0123456789", server.transactions.last().get("beneficiary").asString)
        val shown = shadowOf(entry).nextStartedActivity
        assertEquals(ResultVasActivity::class.java.name, shown.component!!.className)
        val result = Robolectric.buildActivity(ResultVasActivity::class.java, shown).setup().get()
        assertEquals("Transfer Successful", result.findViewById<TextView>(R.id.vasresult).text.toString())

        // print: pick the paired printer, then the receipt goes out
        val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(adapter).setEnabled(true)
        val device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")
        shadowOf(device).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(Parcel.obtain().apply { writeInt(0x040680); setDataPosition(0) }))
        shadowOf(adapter).setBondedDevices(setOf(device))
        result.onOptionsItemSelected(RoboMenuItem(R.id.action_print))
        val pick = shadowOf(result).nextStartedActivityForResult
        shadowOf(result).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putExtra(BluetoothActivity.EXTRA_DEVICE_ADDRESS, device.address))
        idle()
        result.onOptionsItemSelected(RoboMenuItem(R.id.action_print))
        val sink = shadowOf(device.createRfcommSocketToServiceRecord(PrinterService.SPP_UUID)).outputStreamSink
        val receipt = StringBuilder()
        val deadline = System.currentTimeMillis() + 5000
        while (!receipt.contains("ACCOUNT: 0123456789") && System.currentTimeMillis() < deadline) {
            idle()
            receipt.append(String(ByteArray(sink.available()).also { sink.read(it) }))
            Thread.sleep(20)
        }
        assertTrue(receipt.toString(), receipt.contains("NAME: ADA OKAFOR") && receipt.contains("TRANSFER SUCCESSFUL"))
    }
}
