/*
 * Shows the result of an LCC toll payment passed in through the intent, and builds a plain-text
 * receipt that the options menu can send to a Bluetooth printer. onCreate fills the screen and
 * assembles the receipt strings into fields. The space and spaceadd helpers pad each text block to
 * 32-character boundaries. Printing reads those fields later, so onCreate must have run first.
 * onActivityResult handles the Bluetooth device picker and the enable-Bluetooth prompt.
 */
package com.quavirex.payvice.vas.lcc.activites

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.quavirex.payvice.R
import com.quavirex.payvice.printer.BluetoothActivity
import com.quavirex.payvice.printer.BluetoothPrinter
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.util.Helper
import com.quavirex.payvice.vas.lcc.models.LCCModel
import java.text.SimpleDateFormat
import java.util.Calendar

class LCCResultActivity : AppCompatActivity() {
    /**
     * Holds the receipt body. It is built once in onCreate and reprinted unchanged on each print
     * tap.
     */
    internal var toPrint: String = ""
    internal var body_c: String = ""
    internal var spaces=""
    /**
     * Scratch buffers that space and spaceadd overwrite on every call; only their return values
     * matter.
     */
    internal var spacesadd=""
    internal var header: String ="";
    internal var footer: String="";
    internal var footer2: String="";
    internal var itexString: String="";
    internal var itexString2: String="";
    internal var itexPowered: String="";
    internal var itexAddress: String="";
    internal var itexWebsite: String="";
    internal var itexPhone: String="";
    internal var newline: String="";
    internal var starline:String=""

    internal var spaceString: String =""

    private val bluetoothPrinter : BluetoothPrinter by lazy { BluetoothPrinter(this) }

       var date : String = ""

    /**
     * Read lazily from SecureStorage under Helper.TERMINAL_ID, defaulting to empty. It is first
     * read while toPrint is built.
     */
    private val walletId : String by lazy { SecureStorage.retrieve(Helper.TERMINAL_ID, "") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_startimes_result2)

        // The pattern always yields 19 characters, which the DATE padding below relies on.
        val s= SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val cal = Calendar.getInstance()
        date = s.format(cal.time)
        itexString="Acme Integrated Services"+space(24)
        itexString2="www.acmegroup.example"+space(18)
        itexAddress="1 Example Street, Sample District, City"+space(39)
        itexPowered ="POWERED BY ACME "
        itexWebsite="www.acmegroup.example"
        itexPhone="0700-0000-0000"
        // 3 spaces plus space(3), which is 29, gives 32 spaces, a blank receipt row.
        newline="   "+space(3)

        // spaceadd(7) gives (32-7)/2 = 12 spaces, placing PAYVICE near the middle of the row.
        header=spaceadd(7)+"PAYVICE "+spaceadd(7)+itexAddress+newline
        starline=spaceadd(14)+"**************"+spaceadd(14);
        // itexPowered has 16 characters, so spaceadd(16) adds 8 on each side for 32 in total.
        footer=                                               newline+spaceadd(itexPowered.length)+itexPowered.toUpperCase()+spaceadd(itexPowered.length)
        // The website (21 characters) gets 5 spaces each side, making 31. The phone (14
        // characters) gets 9 each side, making 32.
        footer2=spaceadd(itexWebsite.length)+itexWebsite+spaceadd(itexWebsite.length)+spaceadd(itexPhone.length)+itexPhone+spaceadd(itexPhone.length)

        // The cast throws if the "result" extra is absent or not an LCCPaymentResponse.
        val result = intent.getSerializableExtra("result") as LCCModel.LCCPaymentResponse
        val amount = intent.getStringExtra("amount")

        findViewById<TextView>(R.id.status_reason).text = result.message

        // only control characters are trimmed from the response code
        if (!result.data.error && result.data.responseCode.trim { it < ' ' } == "00") {
            // Approval needs both error false and response code "00". The DATE row is "DATE: "
            // plus 19 characters, so space(25) adds 7 to reach 32. The amount extra must be
            // present and numeric, or onCreate throws. For example, "500" prints as N500.0.
            toPrint=spaceadd(8)+"APPROVED\n"+spaceadd(9)+"LCC Toll\n"+"WID: " + walletId + "\nRECIPIENT: " + result.data.name +
            "\nACCOUNT: "+result.data.account+ "\nREF: " + result.data.reference+  "\nTRANSACTION ID: " + result.data.transactionID +
                    "\nDATE: " + date + space(date.length+6)+ newline+starline +spaceadd(amount!!.length+1)+ "N" + amount.toDouble()+spaceadd(amount.length+1)
            // The message is padded by space to the next 32-character boundary so the next block
            // starts on a new row.
            body_c=starline+result.message.toUpperCase()+space(result.message.length)
            findViewById<ImageView>(R.id.status_image).setImageResource(R.drawable.ic_check_circle_24dp)
            findViewById<TextView>(R.id.status_message).text = "Transaction Approved"
        } else {
            toPrint=spaceadd(8)+"DECLINED\n"+spaceadd(9)+"LCC Toll\n"+"WID: " + walletId + "\nRECIPIENT: " + result.data.name +
                    "\nACCOUNT : "+result.data.account+ "\nREF: " + result.data.reference+  "\nTRANSACTION ID: " + result.data.transactionID +
                    "\nDATE: " + date + space(date.length+6)+ newline+ starline+spaceadd(amount!!.length+1)+ "N" + amount.toDouble()+spaceadd(amount.length+1)
            body_c=starline+result.message.toUpperCase()+space(result.message.length)

            findViewById<ImageView>(R.id.status_image).setImageResource(R.drawable.ic_declined_vector)
            findViewById<TextView>(R.id.status_message).text = "Transaction Declined"
        }

        findViewById<Button>(R.id.status_action).setOnClickListener {
            finish()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.default_activity_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Every item returns true, including unknown ids.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        if (id == android.R.id.home) {
            finish()
        }
        if (id == R.id.action_cancel) {
            finish()
        }
        if (id == R.id.action_print2) {
            Log.d("okkkk","clickprint")


                // Each block is printed separately. If the link is down, each call starts
                // Bluetooth instead of printing, so one tap can trigger that up to eight times.
                try {


                    printContent(header)
                    printContent(toPrint)
                    printContent(body_c)
                    printContent(spaceString)
                    printContent(footer)
                    printContent(footer2)
                    printContent(newline)
                    printContent(newline)

                    // The printer service is stopped after each full receipt, so a reprint needs
                    // the link to be established again.
                    if (bluetoothPrinter.isBluetoothConnected()) {
                        bluetoothPrinter.mPrinterService.stop()
                    }
                } catch (e: Exception) {
                    Log.e("okh", "Printing failed", e)
                    bluetoothPrinter.showSnackBar("Printing failed")

                }


        }







        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // The connect status flag is cleared first. If the picker returns OK, the chosen
            // device address is read, and a null data intent throws here. Any other result
            // disconnects.
            BluetoothPrinter.REQUEST_CONNECT_DEVICE -> {
                bluetoothPrinter.connectPrinterStatus(false)
                if (resultCode == Activity.RESULT_OK) {
                    val address: String?
                    val extras = data?.extras
                    address = extras!!.getString(BluetoothActivity.EXTRA_DEVICE_ADDRESS)
                    try {
                        bluetoothPrinter.connectPrinter(address)
                    }catch (e: Exception){
                        Log.e("okh", "Bluetooth Exception")
                    }
                } else
                    bluetoothPrinter.disConnecteBluetooth()
            }
            // If Bluetooth is refused, the enable request is made again. If it is accepted, a
            // connection is started only when no printer is connected yet.
            BluetoothPrinter.REQUEST_ENABLE_BT -> {
                if (resultCode == Activity.RESULT_OK) {
                    bluetoothPrinter.showSnackBar("Bluetooth Enabled.")
                    if (!bluetoothPrinter.isPrinterConnected()) {
                        bluetoothPrinter.connectPrinterStatus(true)
                        bluetoothPrinter.bluetoothConnect()
                    }
                } else {
                    bluetoothPrinter.showSnackBar("Bluetooth not connected")
                    bluetoothPrinter.bluetoothEnable()
                }
            }

        }
    }
    /**
     * Sends text only over an existing link. Otherwise it starts Bluetooth and the text is
     * dropped.
     */
    private fun printContent(body: String){
        if(bluetoothPrinter.isBluetoothConnected()) {
            bluetoothPrinter.printContent(body)
        }else{
            bluetoothPrinter.startBluetooth()
        }
    }
    /**
     * Returns the spaces needed to reach the next multiple of 32. Lengths below 32 pad to 32,
     * lengths 32 to 64 pad to 64, and lengths above 64 pad to 96. For example, space(25) gives 7.
     */
    private fun space(len:Int):String{
        //add space
        var s = 0
        var b = " "
        spaces=""

        if (32 > len) {
            s = 32 - len

            for (c in 0..s - 1) {
                spaces = spaces + b
            }
        } else if (len > 64) {
            // When len is above 96, s is negative, the loop does not run, and the result is empty.
            s = 96 - len

            for (c in 0..s - 1) {
                spaces = spaces + b
            }
        } else {
            s = 64 - len

            for (c in 0..s - 1) {
                spaces = spaces + b
            }
        }
        return spaces
    }
    /**
     * Returns half the gap to 32, or to 64 when len is 32 or more, rounded down. For example,
     * spaceadd(21) gives 5 and spaceadd(14) gives 9.
     */
    private fun spaceadd(len:Int):String{
        var s = 0
        var b = " "
        spacesadd=""

        if (32 > len) {
            s=(32-len)/2
            for (c in 0..s - 1) {
                spacesadd = spacesadd+b
            }
        } else   {
            // When len is above 64 the gap is negative and the result is empty.
            s=(64-len)/2
            for (c in 0..s - 1) {
                spacesadd = spacesadd+b
            }
        }
        return spacesadd
    }

}
