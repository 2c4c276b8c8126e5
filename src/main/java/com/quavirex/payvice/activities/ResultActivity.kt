/*
 * Shows the outcome of a payment from a ServiceResult passed in the launching intent, and prints a
 * receipt for it on a Bluetooth printer. onCreate sets the status views, shares the status with
 * the embedded fragment through an activity-scoped ViewModel, and builds the receipt lines from
 * values kept in SecureStorage. The print menu item sends those lines in order, while
 * onActivityResult handles the device-picker and Bluetooth-enable screens that BluetoothPrinter
 * opens. onStop stops the printer service while a connection is open.
 */
package com.quavirex.payvice.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders

import com.google.gson.Gson
import com.cyrotor.bluetoothprinterlib.Manaer.PrintfManager
import com.quavirex.payvice.R
import com.quavirex.payvice.baseimpl.viewmodel.ResultActivityViewModel
import com.quavirex.payvice.commons.ServiceResult
import com.quavirex.payvice.commons.StatusObject
import com.quavirex.payvice.fragments.StatusFragment
import com.quavirex.payvice.printer.BluetoothActivity
import com.quavirex.payvice.printer.BluetoothPrinter
import com.quavirex.payvice.securestorage.SecureStorage

import kotlinx.android.synthetic.main.activity_result2.*

class ResultActivity : AppCompatActivity() {



    companion object {
        const val EXTRA_RESULT = "result"

    }

    // The launching intent must carry a ServiceResult under EXTRA_RESULT, because the non-null
    // cast throws if the extra is absent.
    private val serviceResult by lazy {
        intent.getSerializableExtra(EXTRA_RESULT) as ServiceResult
    }

    // Scoped to this activity, so ResultStatusFragment gets the same instance and sees the status
    // set in onCreate.
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(ResultActivityViewModel::class.java)
    }



    // The three receipt strings are printed in this order: printString, itexString, spaceString.
    private lateinit var printString: String
    private lateinit var spaceString :String
    private lateinit var itexString: String
    private lateinit var printerManager: PrintfManager
    private lateinit var bluetoothPrinter: BluetoothPrinter
    private lateinit var currentService :String
    private lateinit var currentAmount :String
    private lateinit var currentPhone :String
    private lateinit var result : StatusObject


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_result2)
        Log.d("okk","I fvcking made it here")
        bluetoothPrinter = BluetoothPrinter(this)
        // Must run before the fragment's initViews reads the LiveData value.
        viewModel.setStatusObject(serviceResult.toStatusObject())
           currentService = SecureStorage.retrieve("currentservice", "Value Added Service")!!
        currentAmount = SecureStorage.retrieve("currentAmount", "0")!!
        currentPhone = SecureStorage.retrieve("currentPhone", "0")!!
        result = serviceResult.toStatusObject()
        val resultText = Gson().toJson(result)
        Log.d("okkResuslt",resultText)
        val serviceResulttext = Gson().toJson(serviceResult)
        Log.d("okhServic",serviceResulttext)



        var text : String
         // The match is case-sensitive, and any message without "Declined" is shown as approved;
         // text keeps the reason plus padding so it can be reused in the phone line.
         if(result.statusMessage.contains("Declined")) {
             text  = result.statusReason + "                     "
             status_message.text = "Transaction Declined"
             status_reason.text = text
             status_image.setImageResource(R.drawable.ic_declined_vector)
         }else{
             text = result.statusReason + "     "
             status_reason.text = text
             status_message.text = "Transaction Approved"
             status_image.setImageResource(R.drawable.ic_check_circle_24dp)
         }

        //Formatting receipt
        if (currentPhone.length == 10){
            currentPhone = text + currentPhone + "                    "
        }else if (currentPhone.length ==11){
            currentPhone = text + currentPhone  + "                     "
        }
        var service = "$currentService $currentAmount naira"
        itexString = "Sample Payment Solution          " + service
         // This pads the line to 62 characters; for example, a 50-character line gives size 12 and
         // twelve spaces. If the line is already 62 or longer, 1..size is empty and nothing is
         // added.
         val size = 62 - itexString.length
         var finalSet =""
        for (i in 1..size)
            finalSet += " "
            // This runs once after the loop, not inside it, because the loop body is only the line
            // above.
            itexString += finalSet

        spaceString = "                                  "

         var finalService =""
         var serviceSet = "$currentService $currentAmount naira"
         val serviceSize =31- serviceSet.length
         for (i in 1..serviceSize)
             finalService += " "
             serviceSet += finalService

         if(currentService.contains("GOTV")){
             spaceString = "                                  a"
         }


        printString = "             PAYVICE            ${result.statusMessage}            $currentPhone"
        status_action.setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java))

        }

    }


    private fun initPrinter() {
        printerManager = PrintfManager.getInstance(this)
        printerManager.defaultConnection()
    }


    // Both branches wrap their work in try blocks that swallow exceptions, so a missing data
    // intent or extras only leaves the printer unconnected.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d("okh", "onActivityResult $resultCode requestCode $requestCode")

        when (requestCode) {
            BluetoothPrinter.REQUEST_CONNECT_DEVICE -> {
                try {
                    // The connecting flag is cleared before the picker result is checked, so it is
                    // reset even when the user cancels.
                    bluetoothPrinter.connectPrinterStatus(false)
                    if (resultCode == RESULT_OK) {
                        val address = data?.extras!!.getString(BluetoothActivity.EXTRA_DEVICE_ADDRESS)
                        try {
                            bluetoothPrinter.connectPrinter(address)
                        } catch (e: Exception) {
                            Log.e("okh", "Bluetooth Exception")
                        }
                    } else {
                        bluetoothPrinter.showSnackBar("Error Connecting to Device")
                    }

                } catch (ignored: Exception) {
                }

            }
            BluetoothPrinter.REQUEST_ENABLE_BT -> {
                try {
                    if (resultCode == RESULT_OK) {
                        bluetoothPrinter.showSnackBar("Bluetooth Enabled.")
                        // A connection is attempted only if no printer is already connected, and
                        // the flag is set first.
                        if (!(bluetoothPrinter.isPrinterConnected())) {
                            bluetoothPrinter.connectPrinterStatus(true)
                            bluetoothPrinter.bluetoothConnect()
                        }
                    } else {
                        bluetoothPrinter.showSnackBar("Bluetooth not connected")
                        // When the user refuses, the enable request is shown again.
                        bluetoothPrinter.bluetoothEnable()
                    }
                } catch (ignored: Exception) {
                }

            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.activity_result_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.action_print) {
            try {

                    // Each call checks the connection on its own, so with no connection each of
                    // the three starts Bluetooth instead of printing.
                    printContent(printString)
                    printContent(itexString)
                    printContent(spaceString)

            } catch (e: Exception) {
                Log.e("okh", "Printing Exception", e)
                bluetoothPrinter.showSnackBar("Error printing receipt")
            }
        }
        return super.onOptionsItemSelected(item)
    }

    fun printContent(printString: String) {
        if (bluetoothPrinter.isBluetoothConnected) {
            bluetoothPrinter.printContent(printString)

        } else {
            bluetoothPrinter.startBluetooth()
        }
    }



    // The printer service is stopped only while connected, which releases it when the activity
    // leaves the screen.
    override fun onStop() {
        super.onStop()
        if (bluetoothPrinter.isBluetoothConnected) {
            bluetoothPrinter.mPrinterService.stop()
        }
    }

    class ResultStatusFragment : StatusFragment() {
        private val viewModel by lazy {
            // activity!! needs the fragment to be attached.
            ViewModelProviders.of(activity!!).get(ResultActivityViewModel::class.java)
        }

        override fun initViews(v: View?) {
            // Assigned before super.initViews so statusObject is in place when the base setup
            // runs.
            statusObject = viewModel.getStatusLiveData().value
            super.initViews(v)
        }
    }
}
