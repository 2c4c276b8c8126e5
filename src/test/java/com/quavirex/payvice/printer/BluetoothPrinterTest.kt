/*
 * Tests the receipt printing path with Robolectric's shadow Bluetooth adapter acting as the
 * printer, and reads what the printer code writes to the shadow socket's output sink. The first
 * test follows BluetoothPrinter through startBluetooth, the BluetoothActivity picker and its
 * result, connectPrinter and the print calls. The second drives PrintfManager directly: it refuses
 * a bonded device of the phone's class, then lays out text in 32 columns once a printer is bonded.
 * bluetoothOn runs before each test, so the adapter is enabled and the connect permission granted
 * before any device is bonded.
 */
package com.quavirex.payvice.printer

import android.Manifest
import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Looper
import android.os.Parcel
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.cyrotor.bluetoothprinterlib.Manaer.PrintfManager
import com.quavirex.payvice.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBluetoothDevice
import java.io.IOException

/** The printer is Robolectric's Bluetooth device: the test reads the bytes its socket received. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BluetoothPrinterTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter

    @Before
    fun bluetoothOn() {
        // The permission is granted and the adapter enabled before every test, since both tests
        // list bonded devices and open sockets.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(adapter).setEnabled(true)
    }

    private fun device(address: String, name: String, deviceClass: Int): BluetoothDevice {
        // The parcel holds only the class int and is rewound to position 0, so
        // BluetoothClass.CREATOR reads that int back as the device's class.
        val parcel = Parcel.obtain().apply { writeInt(deviceClass); setDataPosition(0) }
        return ShadowBluetoothDevice.newInstance(address).also {
            shadowOf(it).setName(name)
            shadowOf(it).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(parcel))
        }
    }

    /** Everything the printer's socket has received so far. */
    private fun received(device: BluetoothDevice): String {
        // Reads every byte available at this moment from the socket's output sink and turns them
        // into a String with the platform charset; anything written later is not seen.
        val sink = shadowOf(device.createRfcommSocketToServiceRecord(PrinterService.SPP_UUID)).outputStreamSink
        val bytes = ByteArray(sink.available())
        sink.read(bytes)
        return String(bytes)
    }

    @Test
    fun pickPairedPrinterThenPrintReceiptOnItsSocket() {
        // The second test shows the printer code accepts this class value and refuses the phone's.
        val printer = device("00:11:22:33:44:55", "Receipt Printer", 0x040680)
        shadowOf(adapter).setBondedDevices(setOf(printer))
        val screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        screen.setTheme(R.style.AppTheme)
        val bluetoothPrinter = BluetoothPrinter(screen)

        // Print while nothing is connected: the picker opens once, for request 1.
        bluetoothPrinter.startBluetooth()
        // The second startBluetooth must not open the picker again, so only one pending start for
        // request 1 exists.
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(BluetoothActivity::class.java.name, pick.intent.component!!.className)
        assertEquals(1, pick.requestCode)
        bluetoothPrinter.startBluetooth()
        assertNull(shadowOf(screen).nextStartedActivityForResult)

        // The picker is built from the captured intent, and its list shows the bonded devices,
        // here only the printer at row 0.
        val picker = Robolectric.buildActivity(BluetoothActivity::class.java, pick.intent).setup().get()
        val list = picker.findViewById<ListView>(R.id.paired_devices)!!
        val row = list.adapter.getView(0, null, list)
        assertEquals("Receipt Printer", row.findViewById<TextView>(R.id.device_name)!!.text.toString())
        // Clicking the row finishes the picker with RESULT_OK and the device address as an extra,
        // which the next steps pass on.
        list.performItemClick(row, 0, 0)
        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        val address = shadowOf(picker).resultIntent.getStringExtra(BluetoothActivity.EXTRA_DEVICE_ADDRESS)

        // What the screens do with request 1's result.
        bluetoothPrinter.connectPrinterStatus(false)
        // The connection is polled for up to 5 s without idling the main looper, so it has to
        // complete without it. The idle afterwards runs whatever the connection posted.
        bluetoothPrinter.connectPrinter(address)
        val deadline = System.currentTimeMillis() + 5000
        while (!bluetoothPrinter.isBluetoothConnected && System.currentTimeMillis() < deadline) Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(bluetoothPrinter.isBluetoothConnected)

        bluetoothPrinter.printContent("PAYVICE\nAIRTIME\nN 500.00\n")
        bluetoothPrinter.printImage(byteArrayOf(0x0A))
        assertEquals("\u001b@PAYVICE\nAIRTIME\nN 500.00\n\n", received(printer))
        // Stopping the service clears the printer-connected flag.
        bluetoothPrinter.mPrinterService.stop()
        assertFalse(bluetoothPrinter.isPrinterConnected)
    }

    @Test
    fun printfManagerConnectsOnlyToAPrinterAndLaysOutThirtyTwoColumns() {
        val phone = device("00:11:22:33:44:66", "Phone", 0x5a020c)
        shadowOf(adapter).setBondedDevices(setOf(phone))
        val manager = PrintfManager.getInstance(app)
        // With only the phone bonded, defaultConnection finds no printer and returns false, and
        // printing then throws IOException instead of writing.
        assertFalse(manager.defaultConnection())
        assertThrows(IOException::class.java) { manager.printText("lost") }

        val printer = device("00:11:22:33:44:55", "Receipt Printer", 0x040680)
        shadowOf(adapter).setBondedDevices(setOf(phone, printer))
        // Once the printer is bonded as well, defaultConnection connects to it despite the phone
        // also being bonded.
        assertTrue(manager.defaultConnection())
        // printTabSpace(6) gives the six leading spaces before the title.
        manager.printTabSpace(6)
        manager.printText("TRANSACTION APPROVED")
        manager.printfWrap()
        // A pair that fits is padded to 32 columns: the 7 letters of Network, 22 spaces, and the 3
        // of MTN.
        manager.printTwoColumn("Network", "MTN")
        // Reference plus its 28-character value is 37 columns, which is over 32, so the label gets
        // its own line and the value is right-aligned after 4 spaces (4 + 28 = 32).
        manager.printTwoColumn("Reference", "REF-000000000000000000000001")
        // The expected text shows that each two-column line ends with its own newline, and
        // printfWrap(2) then adds two more.
        manager.printfWrap(2)
        assertEquals(
            "\u001b@      TRANSACTION APPROVED\n" +
                "Network                      MTN\n" +
                "Reference\n    REF-000000000000000000000001\n\n\n",
            received(printer)
        )
    }
}
