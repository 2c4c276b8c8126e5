/*
 * Builds a plain-text receipt from a ReceiptModel passed in the intent, shows it, and sends it to
 * the Bluetooth printer from the menu's print action. With no printer connected, the print action
 * starts the Bluetooth setup instead. onActivityResult completes the connection, and printing then
 * needs another tap on print. The printer service is stopped when the screen stops.
 */
package com.quavirex.payvice.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.quavirex.payvice.R
import com.quavirex.payvice.models.ReceiptModel
import com.quavirex.payvice.printer.BluetoothActivity
import com.quavirex.payvice.printer.BluetoothPrinter

/** Shows a card transaction's receipt (extra "print_map") and prints it on the Bluetooth printer. */
class PrintActivity : AppCompatActivity() {

    enum class VasType { PURCHASE }

    private lateinit var bluetoothPrinter: BluetoothPrinter
    private lateinit var receipt: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_print)
        bluetoothPrinter = BluetoothPrinter(this)
        // The extra must be present, since a missing one makes this cast throw. The lines run in
        // this order: type, date, one "label: value" per map entry in the map's iteration order (a
        // null value prints as empty), amount after N, status, then reason. An entry RRN to 123,
        // for example, gives "RRN: 123".
        val model = intent.getSerializableExtra("print_map") as ReceiptModel
        receipt = listOf(model.transactionType.uppercase(), model.date)
            .plus(model.map.map { (label, value) -> "$label: ${value ?: ""}" })
            .plus(listOf("AMOUNT: N${model.amount}", model.status.uppercase(), model.statusReason))
            .joinToString("\n")
        findViewById<TextView>(R.id.receipt).text = receipt
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.activity_result_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.action_print) return super.onOptionsItemSelected(item)
        if (bluetoothPrinter.isBluetoothConnected()) {
            // Three trailing line breaks add blank lines after the receipt text.
            bluetoothPrinter.printContent(receipt + "\n\n\n")
        } else {
            bluetoothPrinter.startBluetooth()
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only OK results do anything: a chosen device is connected by its address, and an enabled
        // adapter triggers bluetoothConnect. Cancelled requests are ignored.
        if (requestCode == BluetoothPrinter.REQUEST_CONNECT_DEVICE && resultCode == Activity.RESULT_OK) {
            bluetoothPrinter.connectPrinter(data?.getStringExtra(BluetoothActivity.EXTRA_DEVICE_ADDRESS))
        } else if (requestCode == BluetoothPrinter.REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
            bluetoothPrinter.bluetoothConnect()
        }
    }

    override fun onStop() {
        super.onStop()
        if (bluetoothPrinter.isBluetoothConnected()) bluetoothPrinter.mPrinterService.stop()
    }
}
