/*
 * Follows a Genesis cinema ticket purchase from the app's main screen, using FromTheStart. The
 * path runs through the tile, the cinema list, a movie showing and price option, and the
 * payment-option and PIN screens, to ResultVasActivity and a receipt printed over a Robolectric
 * Bluetooth device. buy builds the payment-option and PIN activities from the intents the movie
 * list starts for a result and hands their result intents back, so the option is answered before
 * the PIN. printer bonds one device to the enabled adapter, and received reads the bytes written
 * to that device's RFCOMM socket. The second test opens the movie list directly and checks that a
 * sold-out showing leaves the wallet and the transaction list untouched.
 */
package com.quavirex.payvice.vas.genesis

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.os.Parcel
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.quavirex.payvice.FromTheStart
import com.quavirex.payvice.R
import com.quavirex.payvice.activities.PaymentOptionActivity
import com.quavirex.payvice.activities.ResultVasActivity
import com.quavirex.payvice.activities.UserPinEntryActivity
import com.quavirex.payvice.printer.BluetoothActivity
import com.quavirex.payvice.printer.PrinterService
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.util.Helper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowDialog

/** From the app's start: the tile, cinema, movie, price option, wallet and PIN, the ticket on the result screen and receipt. */
@RunWith(RobolectricTestRunner::class)
class GenesisTicketTest {
    private val start = FromTheStart()
    private val app = start.app
    /**
     * A getter, so each read fetches the current agent record from the server that start holds.
     */
    private val agent get() = start.standIns.server.agents["08011112222"]!!

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Picks the showing and price option, buys, pays from the wallet with the PIN. */
    private fun buy(movies: GenesisMovieListActivity, showing: Int, price: Int, pin: String) {
        val list = movies.findViewById<ListView>(R.id.movieList)
        // Waits until the list holds two entries from the server.
        start.waitFor { list.adapter?.count == 2 }
        // performItemClick needs a row view, so one is made from the adapter for that position.
        list.performItemClick(list.adapter.getView(showing, null, list), showing, 0)
        movies.findViewById<RadioButton>(price).performClick()
        idle() // the binder's click debounce re-enables on the main looper
        movies.findViewById<Button>(R.id.d_btn_buy).performClick()
        val optionRequest = shadowOf(movies).nextStartedActivityForResult
        // The real option screen is built from the requested intent, so its own result intent is
        // what gets handed back.
        val option = Robolectric.buildActivity(PaymentOptionActivity::class.java, optionRequest.intent).setup().get()
        option.findViewById<RadioButton>(R.id.radPayWithWallet).performClick()
        option.findViewById<Button>(R.id.proceedBtn).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        shadowOf(movies).receiveResult(optionRequest.intent, Activity.RESULT_OK, shadowOf(option).resultIntent)
        val pinRequest = shadowOf(movies).nextStartedActivityForResult
        val pad = Robolectric.buildActivity(UserPinEntryActivity::class.java, pinRequest.intent).setup().get()
        // The PIN pad has four boxes holding one digit each, so "1234" puts 1, 2, 3 and 4 into
        // them in turn.
        listOf(R.id.pinEdit, R.id.pinEdit2, R.id.pinEdit3, R.id.pinEdit4).forEachIndexed { i, id -> pad.findViewById<EditText>(id).setText(pin.substring(i, i + 1)) }
        // The movie list sends the purchase only once it gets the pad's result back.
        shadowOf(movies).receiveResult(pinRequest.intent, Activity.RESULT_OK, shadowOf(pad).resultIntent)
    }

    private fun printer(): BluetoothDevice {
        val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        // The permission is granted before the adapter is used.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(adapter).setEnabled(true)
        // setDataPosition(0) rewinds the parcel so that createFromParcel reads back the int just
        // written, and that int gives the device its Bluetooth class.
        val parcel = Parcel.obtain().apply { writeInt(0x040680); setDataPosition(0) }
        return ShadowBluetoothDevice.newInstance("00:11:22:33:44:55").also {
            shadowOf(it).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(parcel))
            // The device is registered as the adapter's only bonded device.
            shadowOf(adapter).setBondedDevices(setOf(it))
        }
    }

    private fun received(device: BluetoothDevice): String {
        // The shadow socket for PrinterService.SPP_UUID keeps what the app writes. Reading takes
        // the bytes available now, so each call returns only what arrived since the last one.
        val sink = shadowOf(device.createRfcommSocketToServiceRecord(PrinterService.SPP_UUID)).outputStreamSink
        // String(it) decodes the bytes with the platform default charset.
        return ByteArray(sink.available()).also { sink.read(it) }.let { String(it) }
    }

    @Test
    fun agentBuysATicketFromTheTileSeesAndPrintsIt() {
        val main = start.mainScreen()
        start.tap(main, R.id.miscRecyclerView)
        val cinemas = start.next<GenesisCinemaHouseActivity>(main)
        val cinemaList = cinemas.findViewById<RecyclerView>(R.id.cinemaList)
        start.waitFor { cinemaList.adapter?.itemCount == 2 }
        // RecyclerView creates view holders only during layout, so without measure and layout
        // findViewHolderForAdapterPosition returns null.
        cinemaList.measure(0, 0); cinemaList.layout(0, 0, 1000, 2000)
        cinemaList.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val movies = start.next<GenesisMovieListActivity>(cinemas)
        buy(movies, 0, R.id.d_radio_premium, "1234")
        // After the purchase, the combo option is no longer enabled.
        assertFalse(movies.rdCombo.isEnabled)

        val result = start.next<ResultVasActivity>(movies)
        val ticket = start.standIns.server.transactions.last().get("ticket").asString
        assertEquals("Ticket purchased", result.findViewById<TextView>(R.id.vasresult).text.toString())
        // 50000 - 3500 = 46500, the price printed on the receipt; the sold-out test shows 50000
        // when nothing is bought.
        assertEquals(46500.0, agent.get("balance").asDouble, 0.001)

        val device = printer()
        // The print menu item asks BluetoothActivity for a device, and the address handed back is
        // the bonded device's.
        result.onOptionsItemSelected(RoboMenuItem(R.id.action_print))
        val pick = shadowOf(result).nextStartedActivityForResult
        assertEquals(BluetoothActivity::class.java.name, pick.intent.component!!.className)
        shadowOf(result).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putExtra(BluetoothActivity.EXTRA_DEVICE_ADDRESS, device.address))
        val receipt = StringBuilder()
        // The test waits until any bytes arrive, prints again, then keeps appending reads until
        // the amount line is in the accumulated text.
        start.waitFor { receipt.append(received(device)); receipt.isNotEmpty() }
        result.onOptionsItemSelected(RoboMenuItem(R.id.action_print))
        start.waitFor { receipt.append(received(device)); receipt.contains("N 3,500.00") }
        // Each line must appear in the accumulated receipt; TICKET ID uses the ticket the server
        // recorded for the last transaction.
        for (line in listOf("GENESIS CINEMA", "TITLE: The River Crossing", "TICKET ID: $ticket", "SCREEN: Screen 2",
                "START DATE: 2026-12-19", "START TIME: 18:30", "PAYMENT PLAN: premium", "N 3,500.00")) {
            assertTrue(receipt.toString(), receipt.contains(line))
        }
    }

    @Test
    fun soldOutShowingIsRefusedWithTheServersMessage() {
        // what the login leaves behind (ids, hashed password)
        SecureStorage.store(Helper.USER_ID, "08011112222")
        SecureStorage.store(Helper.TERMINAL_ID, "1000000001")
        SecureStorage.store(Helper.STORED_PASSWORD, agent.get("password").asString)
        val movies = Robolectric.buildActivity(GenesisMovieListActivity::class.java,
                Intent(app, GenesisMovieListActivity::class.java).putExtra("cima", "GC-LEK")).setup().get()
        // With no movie picked, buying is stopped by a dialog.
        movies.findViewById<Button>(R.id.d_btn_buy).performClick()
        assertEquals("Pick a movie", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())

        buy(movies, 1, R.id._3d_with_glasses_radio, "1234")
        // The server refuses showing 1 with the 3D-with-glasses price, using this text.
        start.waitFor { shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message?.toString() == "Moonlight Over Lagos is sold out" }
        assertEquals(50000.0, agent.get("balance").asDouble, 0.001)
        // No transaction with a ticket was recorded.
        assertTrue(start.standIns.server.transactions.none { it.has("ticket") })
    }
}
