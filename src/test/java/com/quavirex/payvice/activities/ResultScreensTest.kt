/*
 * Checks the screens that show a finished service result and the printing of a receipt to a paired
 * Bluetooth printer. ResultVasActivity reads the current service, amount, approval, reason and
 * reference from SecureStorage, so each test stores those keys before opening it. Printing is
 * observed by reading the bytes written to the device's RFCOMM socket sink. ResultVasActivity2 is
 * driven by a PrintData extra and only its text and icons are checked.
 */
package com.quavirex.payvice.activities

import android.Manifest
import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.Parcel
import android.widget.ImageView
import android.widget.TextView
import com.quavirex.payvice.R
import com.quavirex.payvice.commons.ServiceResult
import com.quavirex.payvice.commons.results.JambResult
import com.quavirex.payvice.printer.BluetoothActivity
import com.quavirex.payvice.printer.PrinterService
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.util.Helper
import com.quavirex.payvice.util.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowBluetoothDevice

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResultScreensTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Uses its own store name, separate from the test_store that the other tests share.
        SecureStorage.init(app).setPassword("test").setStoreName("results_store").build()
        Prefs(app)
        // A terminal id is in place before any result screen opens.
        SecureStorage.store(Helper.TERMINAL_ID, "W100")
    }

    private fun printer(): BluetoothDevice {
        // The adapter is taken from the system service so that its shadow can be configured below.
        val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        // The connect permission is granted and the adapter enabled so that code calling the
        // adapter sees it switched on.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(adapter).setEnabled(true)
        // setDataPosition(0) rewinds the parcel so that createFromParcel reads back the int just
        // written.
        val parcel = Parcel.obtain().apply { writeInt(0x040680); setDataPosition(0) }
        val device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")
        shadowOf(device).setName("Receipt Printer")
        shadowOf(device).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(parcel))
        // The printer is reported as already bonded, so the picker can list it without discovery.
        shadowOf(adapter).setBondedDevices(setOf(device))
        return device
    }

    private fun received(device: BluetoothDevice): String {
        // Reads whatever has been written so far to the sink of the socket for
        // PrinterService.SPP_UUID, decoded with the default charset.
        val sink = shadowOf(device.createRfcommSocketToServiceRecord(PrinterService.SPP_UUID)).outputStreamSink
        return ByteArray(sink.available()).also { sink.read(it) }.let { String(it) }
    }

    /**
     * Returns the resource id the image's drawable was created from, so the icons are compared by
     * id.
     */
    private fun drawableOf(image: ImageView) = shadowOf(image.drawable).createdFromResId

    /** The intent util/Functions.kt showResultScreen(activity, result) starts. */
    private fun showResultScreen(result: ServiceResult) =
        Intent(app, ResultVasActivity::class.java).putExtra(ResultVasActivity.EXTRA_RESULT, result)

    @Test
    fun jambResultShowsTheServerAnswerAndPrintsTheReceipt() {
        val device = printer()
        // What JambViewModel stores and hands on after the server approved the PIN purchase.
        SecureStorage.store("currentservice", "JAMB")
        SecureStorage.store("currentAmount", "4700")
        SecureStorage.store("currentApproval", "Approved")
        SecureStorage.store("currentReason", "PIN generated")
        SecureStorage.store("currentRef", "JMB-0042")
        // The mapped data holds the printed detail lines with their labels, along with the amount
        // and the approval.
        val result = JambResult(ServiceResult.MappedData(linkedMapOf("PIN: " to "7731-0042", "NAME: " to "ADA OBI"), "4700", "Approved"), "00", "PIN generated")
        val screen = Robolectric.buildActivity(ResultVasActivity::class.java, showResultScreen(result)).setup().get()

        assertEquals("PIN generated", screen.findViewById<TextView>(R.id.vasresult).text.toString())
        // An approved result shows the approved drawable.
        assertEquals(R.drawable.transaction_approved, drawableOf(screen.findViewById(R.id.imgStatus)))

        // Print: no printer yet, so the picker opens; the chosen printer comes back for request 1.
        screen.onOptionsItemSelected(RoboMenuItem(R.id.action_print))
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(BluetoothActivity::class.java.name, pick.intent.component!!.className)
        // Answers the picker with the device address, and the screen then prints to that printer.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putExtra(BluetoothActivity.EXTRA_DEVICE_ADDRESS, device.address))
        val receipt = StringBuilder()
        val deadline = System.currentTimeMillis() + 5000
        // The print is written off the main thread, so the test polls for up to 5 seconds until
        // bytes arrive.
        while (receipt.isEmpty() && System.currentTimeMillis() < deadline) receipt.append(received(device)).also { Thread.sleep(20) }
        shadowOf(Looper.getMainLooper()).idle()

        // The printer was chosen above, so this print goes to it without a picker; any bytes read
        // join the first receipt before the checks.
        screen.onOptionsItemSelected(RoboMenuItem(R.id.action_print))
        receipt.append(received(device))
        assertTrue(receipt.toString(), receipt.contains("JAMB") && receipt.contains("APPROVED") && receipt.contains("REF: JMB-0042"))
        // The reason appears upper-cased on the receipt.
        assertTrue(receipt.toString(), receipt.contains("PIN: 7731-0042") && receipt.contains("NAME: ADA OBI") && receipt.contains("PIN GENERATED"))
    }

    @Test
    fun statusFragmentShowsApprovedAndDeclined() {
        fun open(status: String, message: String): Activity {
            // The fields are the amount, detail lines, service, message, status and a date.
            val data = ResultVasActivity2.PrintData("4700", "PIN: 7731-0042\n", "JAMB", message, status, "2026-12-17")
            val intent = Intent(app, ResultVasActivity2::class.java).putExtra(ResultVasActivity2.PRINTDATA, data)
            return Robolectric.buildActivity(ResultVasActivity2::class.java, intent).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }
        }
        val approved = open("Approved", "PIN generated")
        assertEquals("PIN generated", approved.findViewById<TextView>(R.id.status_message).text.toString())
        // The reason view joins the detail lines with a DATE line built from the last field.
        assertEquals("PIN: 7731-0042\nDATE: 2026-12-17", approved.findViewById<TextView>(R.id.status_reason).text.toString())
        assertEquals(R.drawable.ic_check_circle_24dp, drawableOf(approved.findViewById(R.id.status_image)))

        // A lower-case status that is not Approved still gets the declined icon.
        val declined = open("declined", "Candidate not found")
        assertEquals("Candidate not found", declined.findViewById<TextView>(R.id.status_message).text.toString())
        assertEquals(R.drawable.ic_declined_vector, drawableOf(declined.findViewById(R.id.status_image)))
    }

    @Test
    fun withdrawalWithoutCardTransactionStillShowsTheStoredResult() {
        // DebitCardViewModel's wallet-credit answer: no card transaction travels with it.
        SecureStorage.store("currentservice", "Withdrawal")
        SecureStorage.store("currentAmount", "2000")
        SecureStorage.store("currentApproval", "Approved")
        SecureStorage.store("currentReason", "Withdrawal Successful")
        // The transaction extra is blank, so the screen falls back to the values stored in
        // SecureStorage.
        val intent = Intent(app, ResultVasActivity::class.java).putExtra("transaction", " ")
        val screen = Robolectric.buildActivity(ResultVasActivity::class.java, intent).setup().get()
        assertEquals("Withdrawal Successful", screen.findViewById<TextView>(R.id.vasresult).text.toString())
    }
}
