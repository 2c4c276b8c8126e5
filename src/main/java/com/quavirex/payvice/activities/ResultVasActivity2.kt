/*
 * Shows the outcome of a value-added service transaction and lets the user print a receipt for it
 * over Bluetooth. The transaction details arrive as a serialized PrintData intent extra. onCreate
 * calls processData, which first has initializeDefault set up the printer, the progress dialog and
 * the fixed receipt pieces, then builds the receipt body and a StatusObject that a StatusFragment
 * displays. The print menu item sends the prepared strings in a fixed order, and onActivityResult
 * handles the results of the Bluetooth connect and enable screens. Receipt text is padded with
 * spaces to 32-column steps by space and spaceadd, which reuse the spaces and spacesadd fields as
 * scratch buffers.
 */
package com.quavirex.payvice.activities

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.quavirex.payvice.R
import com.quavirex.payvice.commons.PinValue
import com.quavirex.payvice.commons.PlanValue
import com.quavirex.payvice.commons.StatusObject
import com.quavirex.payvice.data.source.local.entitiy.Beneficiary
import com.quavirex.payvice.fragments.StatusFragment
import com.quavirex.payvice.payviceservices.VasTransactionManager
import com.quavirex.payvice.printer.BluetoothActivity
import com.quavirex.payvice.printer.BluetoothPrinter
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.util.Helper
import com.lornetro.richard.payviceconnect.wrapper.PayviceServices
import java.io.Serializable
import java.text.NumberFormat
import java.util.Locale

class ResultVasActivity2 : AppCompatActivity() {

    var toolbar: Toolbar? = null
    var context: Activity? = null
    var phone: String? = null
    var user: String? = null
    var bluetoothPrinter: BluetoothPrinter? = null
    var transactionManager: VasTransactionManager? = null
    var beneficiary: Beneficiary? = null
    var showPrintandCancle: Boolean = false
    var meterNumber: String? = null
    var meterName: String? = null
    var productCode: String? = null
    var clientReference: String? = null
    var convenienceFee: Int = 0
    protected var planValue: PlanValue? = null
    protected var pinValue: PinValue? = null
    lateinit var progressDialog: ProgressDialog
    var walletId: String? = null
    var formatter: NumberFormat? = null

    var toPrint = ""
    var body_c = ""
    var spaces = ""
    var spacesadd = ""
    var header = ""
    var footer = ""
    var footer2 = ""
    var itexString = ""
    var itexString2 = ""
    var itexPowered = ""
    var itexAddress: String = ""
    var itexWebsite = ""
    var itexPhone = ""
    var newline = ""
    var starline = ""
    var spaceString = ""

    /**
     * Starts with status false; processData fills in the reason, status and message before the
     * fragment is shown.
     */
    var statusObject = StatusObject(false)

    /**
     * These initializers read secure storage when the activity object is constructed, before
     * onCreate runs.
     */
    var wallet: String? = SecureStorage.retrieve(Helper.TERMINAL_ID, "")
    var terminal: String? = SecureStorage.retrieve(Helper.TERMINAL_ID, "")
    var userName: String? = SecureStorage.retrieve(Helper.USER_ID, "")
    var password: String? = SecureStorage.retrieve(Helper.PLAIN_PASSWORD, "")
    var channel = "ANDROID"
    protected var userPin: String? = null
    var deviceID: String? = SecureStorage.retrieve(Helper.TERMINAL_ID, "")

    var payviceServices = PayviceServices.getInstance(this)
    var userAccountId = SecureStorage.retrieve(Helper.TERMINAL_ID, "")
    var description = "Wallet funding for user: ${SecureStorage.retrieve(Helper.USER_ID, "")} - $userAccountId"


    var userID = SecureStorage.retrieve(Helper.USER_ID, "")
    var terminalID = SecureStorage.retrieve(Helper.TERMINAL_ID, "")
    var curentFragment: Fragment? = null


    companion object {
        const val PRINTDATA = "print data "
        const val APPROVED = "Approved"
        const val DECLINED = "declined"

    }


    /**
     * Read from the intent on first access, which happens in processData during onCreate. If the
     * extra is absent, the non-null cast throws.
     */
    val printData: PrintData by lazy {
        intent.getSerializableExtra(PRINTDATA) as PrintData
    }

    val amount: String by lazy {
        printData.amount
    }
    val dataToDisplay: String by lazy {
        printData.datatoDisplay
    }
    val service: String by lazy {
        printData.service
    }
    val message: String by lazy {
        printData.message
    }
    val status: String by lazy {
        printData.status
    }
    val date: String by lazy {
        printData.date
    }

    /**
     * The one transaction opened here at construction is the one loadFragment uses and commits.
     */
    val fm = supportFragmentManager
    val ft = fm.beginTransaction()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_result_vas2)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        processData()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.default_activity_menu, menu)
        // user is set by initializeDefault during onCreate, so it is already known when the menu
        // is built. The match ignores case.
        if (user.equals("USER", true)) {
            val item = menu.getItem(0)
            item.setVisible(false)
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        if (id == android.R.id.home) {
            finish()
        }


        if (id == R.id.action_cancel) {

            finish()
        }
        if (id == R.id.action_print2) {
            try

            {
                // Sections print in this order, ending with two blank lines. Any failure,
                // including a null printer, shows a short message, and the item is still consumed.
                printContent(header)
                printContent(toPrint)
                printContent(body_c)
                printContent(spaceString)
                printContent(footer)
                printContent(footer2)
                printContent(newline)
                printContent(newline)
                // The printer service is stopped only after every section has been handed to
                // printContent.
                if (bluetoothPrinter!!.isBluetoothConnected)
                    bluetoothPrinter!!.mPrinterService.stop()

            } catch (e: Exception) {
                Toast.makeText(this, "Printing failed", Toast.LENGTH_SHORT).show()
            }

        }


        // Every item counts as handled, including ids not checked above.
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // The cancel item is hidden each time the menu is prepared.
        val item = menu.findItem(R.id.action_cancel)
        item.setVisible(false)
        return super.onPrepareOptionsMenu(menu)
    }

    private fun initializeDefault() {
        user = SecureStorage.retrieve(Helper.USERTYPE, "")
        context = this
        bluetoothPrinter = BluetoothPrinter(this)
        progressDialog = ProgressDialog(this)
        progressDialog.setMessage("")
        progressDialog.setTitle(null)
        formatter = NumberFormat.getCurrencyInstance(Locale.ENGLISH)
        progressDialog.isIndeterminate = true
        // This replaces the terminalID value read at construction with the one stored under the
        // literal key.
        terminalID = SecureStorage.retrieve("terminalID", "")
        walletId = SecureStorage.retrieve(Helper.TERMINAL_ID, "")

        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progressDialog.setCancelable(false)
        clientReference = SecureStorage.retrieve(Helper.SESSION_KEY, "")


        itexString = "Example Services Limited" + space(24)
        itexString2 = "www.vendor.example" + space(18)
        itexAddress = "1 Sample Street, Example District, City" + space(39)
        itexPowered = "POWERED BY VENDOR "
        itexWebsite = "www.vendor.example"
        itexPhone = "0700-0000-0000"
        // Three spaces plus space(3), which adds 29, gives a blank row of 32 spaces rather than a
        // line-break character.
        newline = "   " + space(3)
        // spaceadd(7) gives (32-7)/2 = 12 spaces, so the title sits between two 12-space pads
        // before the address.
        header = spaceadd(7) + "PAYVICE " + spaceadd(7) + itexAddress + newline

        // spaceadd(14) gives 9 spaces on each side: 9+14+9 = 32 columns.
        starline = spaceadd(14) + "**************" + spaceadd(14)

        // itexPowered has 18 characters, so spaceadd adds (32-18)/2 = 7 spaces on each side, which
        // centres it in 32 columns.
        footer = newline + spaceadd(itexPowered.length) + itexPowered.toUpperCase() + spaceadd(itexPowered.length)
        footer2 = spaceadd(itexWebsite.length) + itexWebsite + spaceadd(itexWebsite.length) + spaceadd(itexPhone.length) + itexPhone + spaceadd(itexPhone.length)
    }


    private fun processData() {

        initializeDefault()
        val datatoDisplay = dataToDisplay
        // The status must equal APPROVED exactly, case included. Any other value prints DECLINED.
        toPrint = spaceadd(5) + service + "\n" + spaceadd(8) + (if (status.equals(APPROVED)) "APPROVED\n" else "DECLINED\n") + datatoDisplay
        body_c = "DATE: " + date + space(date.length + 6) + newline + starline + try {
            ("N" + amount.toDouble()).let { spaceadd(it.length) + it + spaceadd(it.length) }
        } catch (e: Throwable) {
            e.printStackTrace()
            ""
        } + starline + "" + message.toUpperCase() + space(message.length)

        // The status reason repeats the display data followed by the date.
        statusObject.statusReason = "${datatoDisplay}DATE: $date"
        statusObject.setStatus(status.equals(APPROVED))
        statusObject.message = message
        showStatusResult()
    }

    fun showStatusResult() {
        Helper.runOnUiThread(Runnable {
            loadFragment(StatusFragment.getInstance(statusObject))
        })
    }

    private fun printContent(body: String) {

        // When no printer is connected, this starts Bluetooth instead, and the given piece is not
        // sent.
        if (bluetoothPrinter!!.isBluetoothConnected)
            bluetoothPrinter!!.printContent(body)
        else
            bluetoothPrinter!!.startBluetooth()
    }

    // Spaces that pad text of the given length up to the next 32, 64 or 96 column boundary
    private fun space(length: Int): String {
        spaces = ""
        // Example: length 24 gets 8 spaces to reach 32, length 40 gets 24 to reach 64, and length
        // 70 gets 26 to reach 96.
        if (32 > length) {

            for (i in 0 until 32 - length) {
                spaces += " "
            }
        } else {
            // Lengths above 96 give an empty range, so no padding is added. Exactly 64 falls to
            // the branch below and gets none.
            if (length > 64) {
                for (i in 0 until 96 - length) {
                    spaces += " "
                }
            } else {
                for (i in 0 until 64 - length) {
                    spaces += " "
                }
            }
        }
        return spaces
    }

    // Half of the padding, used on both sides to centre text of the given length
    private fun spaceadd(length: Int): String {
        spacesadd = ""
        // Example: length 18 gives (32-18)/2 = 7 spaces. Integer division drops the odd space, so
        // length 7 gives 12.
        if (32 > length) {
            for (i in 0 until (32 - length) / 2) {
                spacesadd += " "
            }
        } else {

            // Lengths from 32 to 64 are centred in 64 columns. Above 64 the range is empty and
            // nothing is added.
            for (i in 0 until (64 - length) / 2) {
                spacesadd += " "
            }
        }
        return spacesadd
    }


    fun loadFragment(fragment: Fragment) {
        // A fragment already registered under this class name is removed before the replace.
        if (fm.findFragmentByTag(fragment.javaClass.simpleName) != null) {
            ft.remove(fragment)
        }

        ft.replace(R.id.container, fragment, fragment.javaClass.simpleName)
        // The back stack is added to only when the manager already holds fragments, so the first
        // status screen is not stacked.
        if (fm.fragments.isNotEmpty()) ft.addToBackStack(fragment.javaClass.simpleName)
        ft.commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returning from the device picker: the connect status is cleared first. On success the
        // chosen address is read from the extras and connected. A connect exception is only
        // logged. Any other result disconnects Bluetooth.
        if (requestCode == BluetoothPrinter.REQUEST_CONNECT_DEVICE) {
            bluetoothPrinter!!.connectPrinterStatus(false)
            if (resultCode == Activity.RESULT_OK) {
                val extras = data!!.extras
                val address = extras!!.getString(BluetoothActivity.EXTRA_DEVICE_ADDRESS)
                try {
                    bluetoothPrinter!!.connectPrinter(address)

                } catch (e: Exception) {
                    Log.e("okh","Bluetooth Exception")
                }
            } else
                bluetoothPrinter!!.disConnecteBluetooth()
        }

        // When Bluetooth was enabled and no printer is connected yet, the status is set and a
        // connection is started. A refusal shows a message and requests enabling again.
        if (requestCode == BluetoothPrinter.REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {

                bluetoothPrinter!!.showSnackBar("Bluetooth Enabled.")
                if (!bluetoothPrinter!!.isPrinterConnected) {
                    bluetoothPrinter!!.connectPrinterStatus(true)
                    bluetoothPrinter!!.bluetoothConnect()
                }
            } else {
                bluetoothPrinter!!.showSnackBar("Bluetooth not connected")
                bluetoothPrinter!!.bluetoothEnable()
            }
        }
    }


    /**
     * Serializable so that it can travel as the PRINTDATA intent extra. Each field feeds one of
     * the lazy properties above.
     */
    data class PrintData(
        var amount: String,
        var datatoDisplay: String,
        var service: String,
        var message: String,
        var status: String,
        var date: String
    ) : Serializable
}
