/*
 * Shows the outcome of a StarTimes purchase taken from the launching intent and lets the user
 * print a receipt on a Bluetooth printer. onCreate builds every receipt piece once into fields,
 * padding fixed-width lines with space and spaceadd. The print menu item then sends those fields
 * in a fixed order through printContent. When no printer is connected, printContent starts
 * Bluetooth instead, and onActivityResult handles the enable and device-pick results to set up the
 * connection.
 */
package com.quavirex.payvice.vas.cabletv.activites

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.quavirex.payvice.R
import com.quavirex.payvice.printer.BluetoothActivity
import com.quavirex.payvice.printer.BluetoothPrinter
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.util.Helper
import com.quavirex.payvice.vas.cabletv.model.StartimesPurchaseResponse
import java.text.SimpleDateFormat
import java.util.Calendar

class StartimesResultActivity2 : AppCompatActivity() {
    internal var toPrint = ""
    internal var body_c = ""
    /**
     * Scratch buffers that space and spaceadd clear and refill on every call; callers use only the
     * returned strings.
     */
    internal var spaces = ""
    internal var spacesadd = ""
    internal var header = ""
    internal var footer = ""
    internal var footer2 = ""

    internal var itexString = ""
    internal var itexString2 = ""
    internal var itexPowered = ""
    internal var itexAddress = ""
    internal var itexWebsite = ""
    internal var itexPhone = ""
    internal var newline = ""
    internal var starline = ""
    internal var spaceString = ""
    var date = ""

    /**
     * Created on first use; the print path and onActivityResult share this one instance, so
     * connection state carries between them.
     */
    private val bluetoothPrinter: BluetoothPrinter by lazy { BluetoothPrinter(this) }
    /**
     * Read from secure storage under the terminal-id key only when an approved receipt is built,
     * falling back to an empty string.
     */
    private val walletId: String by lazy { SecureStorage.retrieve(Helper.TERMINAL_ID, "") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_startimes_result2)

        // Timestamp of when this screen opens, in the device's default locale and time zone; at 19
        // characters, the receipt's date line adds space(25) = 7 spaces to reach 32 columns.
        val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val c = Calendar.getInstance()
        date = df.format(c.time)

        itexString = "Acme Payments Ltd" + space(24)
        itexString2 = "www.acme-payments.example" + space(18)
        itexAddress = "10 Sample Road, Example City" + space(39)
        itexPowered = "POWERED BY ACME "
        itexWebsite = "www.acme-payments.example"
        itexPhone = "0700-0000-0000"
        // Three spaces plus space(3)'s 29 make one blank 32-column line.
        newline = "   " + space(3)
        // spaceadd(7) gives (32-7)/2 = 12, so the 8-character title with 12 spaces on each side
        // fills exactly 32 columns.
        header = spaceadd(7) + "PAYVICE " + spaceadd(7) + itexAddress + newline
        // spaceadd(14) gives 9 spaces on each side of the 14 stars, which is 32 columns.
        starline = spaceadd(14) + "**************" + spaceadd(14)
        // The 16-character powered-by text gets spaceadd(16) = 8 spaces on each side.
        footer =  newline + spaceadd(itexPowered.length) + itexPowered.toUpperCase() + spaceadd(itexPowered.length)
        footer2 = spaceadd(itexWebsite.length) + itexWebsite+ spaceadd(itexWebsite.length) + spaceadd(itexPhone.length) +itexPhone+ spaceadd(itexPhone.length)

        // The result extra must hold a StartimesPurchaseResponse, and an approved result also
        // needs a numeric amount extra, or onCreate throws.
        val response = intent.getSerializableExtra("result") as StartimesPurchaseResponse
        val amount = intent.getStringExtra("amount")

        val statusReason = findViewById<TextView>(R.id.status_reason)
        statusReason.text = response.message

        when (response.error) {
            false -> {
                // The centring width comes from the printed amount, so "500" gets 13 spaces on
                // each side of "N500.0".
                toPrint = spaceadd(8) + "APPROVED\n" + spaceadd(9) + "STARTIMES\n" + "WID: $walletId\n"+
                         "RECIPIENT: " + response.name +
                        "\nSMART CARD NO: " + response.smartCardCode + "\nREF: " + response.reference +
                        "\nTRANSACTION ID: " + response.transactionID + "\nDATE: " + date + space(date.length + 6) + newline + starline + spaceadd(("N" + amount!!.toDouble()).length) + "N" + amount.toDouble() + spaceadd(("N" + amount.toDouble()).length)
                // The message must be non-null here; space pads it to the next column boundary,
                // e.g. 10 characters get 22 spaces.
                body_c = starline + response.message!!.toUpperCase() + space(response.message.length)
                (findViewById<View>(R.id.status_image) as ImageView).setImageResource(R.drawable.ic_check_circle_24dp)
                val statusMessage = findViewById<TextView>(R.id.status_message)
                statusMessage.text = "Transaction Approved"
            }
            // A declined result (or one with no error flag) leaves toPrint and body_c empty, so a
            // print gives only the header and footers.
            else -> {

                (findViewById<View>(R.id.status_image) as ImageView).setImageResource(R.drawable.ic_declined_vector)
                val statusMessage = findViewById<TextView>(R.id.status_message)
                statusMessage.text = "Transaction Declined"
            }
        }

        val action = findViewById<Button>(R.id.status_action)
        action.setOnClickListener { finish() }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.default_activity_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The three ids are checked independently, and every item, handled or not, returns true.
        if (id == android.R.id.home) {
            finish()
        }
        if (id == R.id.action_cancel) {
            finish()
        }
        if (id == R.id.action_print2) {
            Log.d("okkkk", "clickprint")

            // If no printer is connected, each call below starts Bluetooth rather than printing,
            // and nothing here resends the receipt once a connection is made.
            try {
                printContent(header)
                printContent(toPrint)
                printContent(body_c)
                printContent(spaceString)
                printContent(footer)
                printContent(footer2)
                printContent(newline)
                printContent(newline)
                if (bluetoothPrinter.isBluetoothConnected) {
                    bluetoothPrinter.mPrinterService.stop()
                }
            } catch (e: Exception) {
                // An exception from any piece skips the rest of the receipt and only shows a
                // snackbar.
                Log.e("okh", "Print Exception", e)
                bluetoothPrinter.showSnackBar("Printing failed.")
            }

        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            BluetoothPrinter.REQUEST_CONNECT_DEVICE -> {
                // Connection status is cleared before branching, whether or not a device was
                // picked.
                bluetoothPrinter.connectPrinterStatus(false)
                if (resultCode == Activity.RESULT_OK) {
                    // On RESULT_OK the returned intent must carry the device address, or these !!
                    // calls throw.
                    val extras = data!!.extras
                    val address = extras!!.getString(BluetoothActivity.EXTRA_DEVICE_ADDRESS)

                    try {
                        bluetoothPrinter.connectPrinter(address!!)
                    } catch (e: Exception) {
                        // A failed connect is only logged; the user sees no message.
                        Log.e("okh", "Bluetooth Exception")
                    }

                } else {
                    // Cancelling the device picker tears the Bluetooth link down.
                    bluetoothPrinter.disConnecteBluetooth()
                }
            }
            BluetoothPrinter.REQUEST_ENABLE_BT -> {
                if (resultCode == Activity.RESULT_OK) {
                    bluetoothPrinter.showSnackBar("Bluetooth Enabled.")
                    // Once Bluetooth is on, a connection is started only if no printer is already
                    // connected.
                    if (!bluetoothPrinter.isPrinterConnected) {
                        bluetoothPrinter.connectPrinterStatus(true)
                        bluetoothPrinter.bluetoothConnect()
                    }

                } else {
                    bluetoothPrinter.showSnackBar("Bluetooth not connected")
                    // Declining the enable request calls bluetoothEnable again straight away.
                    bluetoothPrinter.bluetoothEnable()
                }
            }
        }
    }

    /**
     * Prints one piece when a Bluetooth link exists; otherwise starts Bluetooth and drops the
     * piece.
     */
    private fun printContent(body: String) {
        if (bluetoothPrinter.isBluetoothConnected) {
            bluetoothPrinter.printContent(body)
        } else {
            bluetoothPrinter.startBluetooth()
        }
    }

    // Pads the rest of a 32-, 64- or 96-column receipt line.
    private fun space(length: Int): String {
        spaces = ""
        if (32 > length) {
            val limit = 32 - length
            for (i in 0 until limit) {
                spaces += " "
            }
        } else if (length > 64) {
            val limit = 96 - length
            for (i in 0 until limit) {
                spaces += " "
            }
        } else {
            val limit = 64 - length
            for (i in 0 until limit) {
                spaces += " "
            }
        }
        return spaces
    }

    // Half of the padding needed to centre text on a 32- or 64-column line.
    private fun spaceadd(length: Int): String {
        spacesadd = ""
        if (32 > length) {
            val limit = (32 - length) / 2
            for (i in 0 until limit) {
                spacesadd += " "
            }
        } else {
            // Lengths of 32 or more centre on 64 columns, e.g. 40 gives 12; above 64 the range is
            // empty. Odd remainders round down, so 25 gives 3.
            val limit = (64 - length) / 2
            for (i in 0 until limit) {
                spacesadd += " "
            }
        }
        return spacesadd
    }

}
