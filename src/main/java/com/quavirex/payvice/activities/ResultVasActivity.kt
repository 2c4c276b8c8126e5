/*
 * Shows the outcome of a value-added-service or card transaction and builds a text receipt, padded
 * to 32-column lines, for a Bluetooth printer. onCreate reads the saved transaction details from
 * SecureStorage, plus intent extras for some services. It sets the status image and text, then
 * builds the receipt as padded strings in header, body_, body_a to body_e, body_pin, footer and
 * footer2. The helpers space, spaceadd and adjust pad labels and values to the 32-column grid.
 * Nothing prints until the print menu action sends the blocks the current service filled through
 * BluetoothPrinter, and onActivityResult handles the Bluetooth enable and device-pick screens that
 * printing may open.
 */
package com.quavirex.payvice.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders

import com.google.gson.Gson
import com.cyrotor.bluetoothprinterlib.Manaer.PrintfManager
import com.quavirex.payvice.R
import com.quavirex.payvice.baseimpl.viewmodel.ResultActivityViewModel
import com.quavirex.payvice.commons.ServiceResult
import com.quavirex.payvice.commons.StatusObject
import com.quavirex.payvice.commons.results.JambResult
import com.quavirex.payvice.models.TransactionModel
import com.quavirex.payvice.printer.BluetoothActivity
import com.quavirex.payvice.printer.BluetoothPrinter
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.util.Helper

import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Receipt text is built once in onCreate and only read later by onOptionsItemSelected, so every
 * block must be filled before the menu is used. Blocks that a service does not set stay empty
 * strings.
 */
class ResultVasActivity : AppCompatActivity() {

    private val viewModel: ResultActivityViewModel by lazy {
        ViewModelProviders.of(this).get(ResultActivityViewModel::class.java)
    }

    /**
     * Read lazily so that only the branch that uses it needs the "result" extra. The cast throws
     * if that extra is missing or is not a JambResult.
     */
    private val mappedData: ServiceResult.MappedData by lazy {
        (intent.getSerializableExtra(EXTRA_RESULT) as JambResult).data
    }

    /**
     * Created in onCreate and used by every print path, onActivityResult and onStop.
     */
    private lateinit var bluetoothPrinter: BluetoothPrinter
    private var result: StatusObject? = null
    private var icon: Bitmap? = null
    private var imageByte: ByteArray? = null
    private var printerManager: PrintfManager? = null
    /**
     * Values copied from SecureStorage in onCreate. Several are reformatted, padded or trimmed
     * there before they go into receipt lines.
     */
    private var currentService = ""
    private var currentAmount = ""
    private var currentPhone = ""
    private var currentProduct = ""
    private var currentReason = ""
    private var currentApproval = ""
    private var currentRef = ""
    private var currentType = ""
    private var currentMeter = ""
    private var currentName = ""
    private var paymentMethod = ""
    private var currentPin = ""
    private var currentInfo = ""
    /**
     * Receipt blocks. Which ones get filled, and which get printed, depends on currentService.
     */
    private var body_ = ""
    private var header = ""
    private var body_a = ""
    private var body_b = ""
    private var body_pin = ""
    private var body_c = ""
    private var body_d = ""
    private var body_e = ""
    private var ref = ""
    private var itexString = ""
    private var itexString2 = ""
    private var itexAddress = ""
    private var itexPowered = ""
    private var itexWebsite = ""
    private var itexPhone = ""
    private var itexSettlement = ""
    private var itexNumbers = ""
    private var itexEmail = ""
    private var footer = ""
    private var footer2 = ""
    private var spaceString = ""
    /**
     * Scratch buffer reused by spaceadd. Each call resets it, so its content holds only until the
     * next call.
     */
    private var spacesadd = ""
    private var beneficiary = ""
    private var convenienceFee = ""
    private var currentAccount = ""

    lateinit var currentAddress:String
    lateinit var currentTariff:String
    lateinit var currentArrears:String
    lateinit var currentCashier:String
    lateinit var currentTransId:String
    lateinit var currentVat:String
    lateinit var currentToken:String
    lateinit var currentUnitValue:String
    lateinit var currentInvoiceCode:String

    lateinit var startDate:String
    lateinit var startTime:String
    lateinit var ticketId:String
    lateinit var screen:String
    lateinit var movieTitle:String



    private var emptyString = ""
    private var starline = ""
    /**
     * Not a line break: it becomes exactly 32 spaces in onCreate, one blank row on the 32-column
     * grid.
     */
    private var newline = ""
    /**
     * Scratch buffer reused by space, reset on every call.
     */
    var spaces = ""
    /**
     * Set from Helper.USERTYPE in onCreate. onCreateOptionsMenu reads it, which works because the
     * menu is created after onCreate.
     */
    private lateinit var user: String
    private var transaction: TransactionModel? = null
    /**
     * Label printed before the cardholder name in the withdrawal receipt.
     */
    var tranType = "CARD: "


    @SuppressLint("SimpleDateFormat")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_result)
        Log.d("okk","HII I got hrer")
        Log.e("RsaultVasActivity  ","Helllo  " )


        SecureStorage.retrieve("merchantname", "")
        SecureStorage.retrieve("merchantid", "")
        // Two terminal identifiers: currentterminal prints as TID on the card receipt, and wid
        // prints as WID in each service branch.
        val currentterminal = SecureStorage.retrieve("terminalID", "")
        val wid = SecureStorage.retrieve(Helper.TERMINAL_ID, "")
        val usertype = SecureStorage.retrieve(Helper.USERTYPE, "")
        user = usertype

        itexString = "Acme Integrated Services" + space(24)
        itexString2 = "www.acme.example" + space(18)
        itexAddress = "1 Sample Road, Example City" + space(39)
        itexPowered = "POWERED BY ACME(2.7.6) "
        itexWebsite = "www.acme.example"
        itexPhone = "0700-0000-0000"
        itexSettlement = "Contact Acme For Settlement on"
        itexNumbers = "0900 000 0001, 0900 000 0002, 0900 000 0003"
        itexEmail = "support@acme.example"
        paymentMethod = "CASH"
        // spaceadd(14) gives (32 - 14) / 2 = 9, so the line is 9 spaces + 14 stars + 9 spaces = 32
        // columns.
        starline = spaceadd(14) + "**************" + spaceadd(14)
        // 3 spaces plus space(3), which is 29 spaces, gives exactly 32 spaces.
        newline = "   " + space(3)
        // spaceadd centres text: a line shorter than 32 gets (32 - length) / 2 spaces on each
        // side.
        footer = newline + spaceadd(itexPowered.length) + itexPowered.toUpperCase() + spaceadd(itexPowered.length)
        // The website and the phone number are each centred on a line of their own.
        footer2 = spaceadd(itexWebsite.length) + itexWebsite + spaceadd(itexWebsite.length) + spaceadd(itexPhone.length) + itexPhone + spaceadd(itexPhone.length)
        emptyString = newline
        bluetoothPrinter = BluetoothPrinter(this)

        // A missing amount defaults to "0" so the currency formatting below can still parse it;
        // most other fields default to empty and print as bare labels.
        currentService = SecureStorage.retrieve("currentservice", "Value Added Service")
        currentAmount = SecureStorage.retrieve("currentAmount", "0")
        currentPhone = SecureStorage.retrieve("currentPhone", "0")
        currentProduct = SecureStorage.retrieve("currentProduct", "")
        currentReason = SecureStorage.retrieve("currentReason", "")
        currentApproval = SecureStorage.retrieve("currentApproval", "")
        currentTariff = SecureStorage.retrieve("currentTarriff", "")
        currentInvoiceCode = SecureStorage.retrieve("currentInvoice", "")
        currentCashier = SecureStorage.retrieve("currentCashier", "")
        currentAddress = SecureStorage.retrieve("currentAddress", "")
        currentArrears = SecureStorage.retrieve("currentArrears", "")
        currentTransId = SecureStorage.retrieve("currentTransId", "")
        currentVat = SecureStorage.retrieve("currentVat", "")
        currentToken = SecureStorage.retrieve("currentToken", "")
        currentUnitValue = SecureStorage.retrieve("currentUnitValue", "")
        currentRef = SecureStorage.retrieve("currentRef", "")
        currentType = SecureStorage.retrieve("currentType", "")
        currentMeter = SecureStorage.retrieve("currentMeter", "")
        currentName = SecureStorage.retrieve("currentName", "")
        currentPin = SecureStorage.retrieve("currentPin", "")
        currentInfo = SecureStorage.retrieve("currentInfo", "")
        beneficiary = SecureStorage.retrieve("accountname", "")
        convenienceFee = SecureStorage.retrieve("conveniencefee", "")
         currentAccount = SecureStorage.retrieve("currentAccount", "")
        startDate=SecureStorage.retrieve("startDate","")
        startTime=SecureStorage.retrieve("startTime","")
        movieTitle=SecureStorage.retrieve("movieTitle","")
        screen=SecureStorage.retrieve("screen","")
        ticketId=SecureStorage.retrieve("ticketId","")


        // Throws NumberFormatException if the stored amount is not numeric. For "1500" the
        // formatted text has grouping and two decimals; substring(1) drops the first character
        // (the currency sign) and "N " is prefixed, giving "N 1,500.00".
        currentAmount = NumberFormat.getCurrencyInstance(Locale.ENGLISH).format(currentAmount.toDouble())
        currentAmount = "N " + currentAmount.substring(1, currentAmount.length)

        Log.d("okh","currentService " + currentService)
        Log.d("okh","currentAmount " + currentAmount)
        Log.d("okh","currentPhone " + currentPhone)
        Log.d("okh","currentProduct " + currentProduct)
        Log.d("okh","currentReason " + currentReason)
        Log.d("okh","currentApproval " + currentApproval)
        Log.d("okh","currentRef " + currentRef)
        Log.d("okh","currentType " + currentType)
        Log.d("okh","currentMeter " + currentMeter)
        Log.d("okh","currentName " + currentName)
        Log.d("okh","currentInfo " + currentInfo)

        Log.d("okh","starttime " + startTime)
        Log.d("okh","startdate " + startDate)
        Log.d("okh","ticketId " + ticketId)


        // Taken when this runs and used for the DATE rows. The pattern always yields 19
        // characters, so space(19 + 6) pads each "DATE: " row to 32.
        val tranDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val c = Calendar.getInstance()
        val dateNow = tranDate.format(c.time)

        // adjust makes odd-length text even so the centring in the header is symmetric. "Airtime"
        // (7) becomes "Airtime " (8), and spaceadd(8) = 12 gives 12 + 8 + 12 = 32; with 7
        // characters the row would be 31.
        currentProduct = adjust(currentProduct)
        currentService = adjust(currentService)
        currentApproval = adjust(currentApproval)
        currentAmount = adjust(currentAmount)
        // These are only trimmed, because they print left-aligned after a label rather than
        // centred.
        currentMeter = currentMeter.trim()
        currentReason = currentReason.trim()
        currentName = currentName.trim()
        currentRef = currentRef.trim()


        // The reason text is shown in both cases; only the status image differs.
        if (currentApproval.equals("Approved", ignoreCase = true)) {
            (findViewById<View>(R.id.imgStatus) as ImageView).setImageResource(R.drawable.transaction_approved)
            (findViewById<View>(R.id.vasresult) as TextView).setText(currentReason)
        } else {
            (findViewById<View>(R.id.imgStatus) as ImageView).setImageResource(R.drawable.transaction_declined)
            (findViewById<View>(R.id.vasresult) as TextView).setText(currentReason)

        }

        // The 8-character title is centred with spaceadd(7) = 12 spaces on each side (12 + 8 + 12
        // = 32), followed by the address and then the service name centred on its own row.
        header = spaceadd(7) + "PAYVICE " + spaceadd(7) + itexAddress + newline + spaceadd(currentService.length) + currentService.toUpperCase() + spaceadd(currentService.length)
        // Withdrawal and Transfer headers leave out the product row.
        if (currentService.equals(getString(R.string.Withdrawal), ignoreCase = true)
                || currentService.equals(getString(R.string.Transfer), ignoreCase = true)) {

        } else {
            header += spaceadd(currentProduct.length) + currentProduct.toUpperCase() + spaceadd(currentProduct.length)
        }

        // Trimmed after the header, so the space added by adjust only affects centring and the
        // equality checks below compare the plain text.
        currentService = currentService.trim()
        currentApproval = currentApproval.trim()
        currentProduct = currentProduct.trim()

        // Only approved transactions get a REF row. Otherwise ref stays empty and the WID row ends
        // the block.
        if (currentApproval.equals(getString(R.string.Approved), ignoreCase = true)) {
            // The + 5 counts the "REF: " label, so label, value and padding fill 32 columns.
            ref = "REF: " + currentRef + space(currentRef.length + 5)
        }

        // Each "LABEL: " + value + space(value.length + label length) fills one row. For example,
        // an 11-digit phone after the 11-character "RECIPIENT: " label gets space(22) = 10 spaces,
        // and 11 + 11 + 10 = 32.
        if (currentService.equals(getString(R.string.Airtime), ignoreCase = true)) {
            body_a = spaceadd(currentApproval.length) + currentApproval.toUpperCase() + spaceadd(currentApproval.length) + newline + "WID: " + wid + space(wid.length + 5) + ref
            // The PIN and usage rows are added only when the product name contains "Pin" in any
            // letter case; otherwise body_pin stays empty.
            if (currentProduct.contains("Pin", ignoreCase = true)) {
                body_pin = "PIN: " + currentPin + space(currentPin.length + 5) + "USAGE: " + currentInfo + space(currentInfo.length + 7)
            }
            // paymentMethod is "CASH" here: 16 + 4 = 20, so space(20) adds 12.
            body_b = "RECIPIENT: " + currentPhone + space(currentPhone.length + 11) + "DATE: " + dateNow + space(dateNow.length + 6) + "PAYMENT METHOD: " + paymentMethod + space(paymentMethod.length + 16) + newline + starline + spaceadd(currentAmount.length) + currentAmount + spaceadd(currentAmount.length)
            // body_c closes the block with a star line and the reason text in upper case.
            body_c = starline + currentReason.toUpperCase() + space(currentReason.length)


        }

        // Same layout as the airtime block, except the approval row ends with a real "\n" instead
        // of centring padding.
        if (currentService.equals(getString(R.string.Data), ignoreCase = true)) {
            body_a = spaceadd(currentApproval.length) + currentApproval.toUpperCase() + "\n" + newline + "WID: " + wid + space(wid.length + 5) + ref
            if (currentProduct.contains("Pin", ignoreCase = true)) {
                body_pin = "PIN: " + currentPin + space(currentPin.length + 5) + "USAGE: " + currentInfo + space(currentInfo.length + 7)
            }
            body_b = "RECIPIENT: " + currentPhone + space(currentPhone.length + 11) + "DATE: " + dateNow + space(dateNow.length + 6) + "PAYMENT METHOD: " + paymentMethod + space(paymentMethod.length + 16) + newline + starline + spaceadd(currentAmount.length) + currentAmount + spaceadd(currentAmount.length)
            body_c = starline + currentReason.toUpperCase() + space(currentReason.length)


        }

        // Same layout as the block above, for the R.string.pinn service.
        if (currentService.equals(getString(R.string.pinn), ignoreCase = true)) {
            body_a = spaceadd(currentApproval.length) + currentApproval.toUpperCase() + "\n" + newline + "WID: " + wid + space(wid.length + 5) + ref
            if (currentProduct.contains("Pin", ignoreCase = true)) {
                body_pin = "PIN: " + currentPin + space(currentPin.length + 5) + "USAGE: " + currentInfo + space(currentInfo.length + 7)
            }
            body_b = "RECIPIENT: " + currentPhone + space(currentPhone.length + 11) + "DATE: " + dateNow + space(dateNow.length + 6) + "PAYMENT METHOD: " + paymentMethod + space(paymentMethod.length + 16) + newline + starline + spaceadd(currentAmount.length) + currentAmount + spaceadd(currentAmount.length)
            body_c = starline + currentReason.toUpperCase() + space(currentReason.length)


        }

        // Adds a NAME row, and PAYMENT METHOD comes before DATE.
        if (currentService.equals(getString(R.string.Multichoice), ignoreCase = true)) {
            body_a = spaceadd(currentApproval.length) + currentApproval.toUpperCase() + spaceadd(currentApproval.length) + newline + "WID: " + wid + space(wid.length + 5) + ref
            body_b = "RECIPIENT: " + currentPhone + space(currentPhone.length + 11) + "PAYMENT METHOD: " + paymentMethod + space(paymentMethod.length + 16) + "DATE: " + dateNow + space(dateNow.length + 6) + "NAME: " + currentName + space(currentName.length + 6) + newline + starline + spaceadd(currentAmount.length) + currentAmount + spaceadd(currentAmount.length)
            body_c = starline + currentReason.toUpperCase() + space(currentReason.length)
            // The leading newline leaves a blank row before the settlement text.
            body_d = newline + itexSettlement + space(itexSettlement.length)
            body_e = itexNumbers + space(itexNumbers.length) + itexEmail + space(itexEmail.length)

        }

        // Same layout as the branch above.
        if (currentService.equals(getString(R.string.Smile), ignoreCase = true)) {
            body_a = spaceadd(currentApproval.length) + currentApproval.toUpperCase() + spaceadd(currentApproval.length) + newline + "WID: " + wid + space(wid.length + 5) + ref
            body_b = "RECIPIENT: " + currentPhone + space(currentPhone.length + 11) + "PAYMENT METHOD: " + paymentMethod + space(paymentMethod.length + 16) + "DATE: " + dateNow + space(dateNow.length + 6) + "NAME: " + currentName + space(currentName.length + 6) + newline + starline + spaceadd(currentAmount.length) + currentAmount + spaceadd(currentAmount.length)
            body_c = starline + currentReason.toUpperCase() + space(currentReason.length)
            body_d = newline + itexSettlement + space(itexSettlement.length)
            body_e = itexNumbers + space(itexNumbers.length) + itexEmail + space(itexEmail.length)

        }

        // The detail rows come from mappedData instead of SecureStorage, so this is the only
        // branch that reads the "result" extra.
        if (currentService.equals("JAMB", ignoreCase = true)) {
            Log.e("RsaultVasActivity  ","Herer Jamb " )
            Log.e("RsaultVasActivity " , Gson().toJson(mappedData))

            // The status row uses mappedData.status, while ref still depends on the stored
            // approval.
            body_a = spaceadd(mappedData.status.length) + mappedData.status.toUpperCase() + spaceadd(mappedData.status.length) + newline + "WID: " + wid + space(wid.length + 5) + ref

            // Each entry becomes a row with key and value printed back to back and padded by their
            // combined length. A 40-character row gets space(40) = 24 spaces and spans two lines,
            // and a row over 96 characters gets no padding.
            for ((key, value) in mappedData.allData) {
                body_b = body_b + key + value + space(key.length + value.length)
            }
            // amount line, appended to body_b
            val amountLine = newline + starline + spaceadd(mappedData.amount.length) + currentAmount + spaceadd(mappedData.amount.length)
            body_b = body_b + amountLine

            body_c = starline + currentReason.toUpperCase() + space(currentReason.length)
            body_d = newline + itexSettlement + space(itexSettlement.length)
            body_e = itexNumbers + space(itexNumbers.length) + itexEmail + space(itexEmail.length)


        }

        // Rows here end in "\n" and are not padded, so they do not follow the 32-column grid. Only
        // DATE and the centred amount do.
        if (currentService.equals(getString(R.string.Disco), ignoreCase = true)) {

            body_a = spaceadd(currentApproval.length) + currentApproval.toUpperCase() + spaceadd(currentApproval.length) + "WID: " + wid + "\n" + "PAYMENT METHOD: " + paymentMethod + "\n" + "PAYMENT PLAN: " + currentType + "\n" +"NAME: " + currentName  + "\n" +"ADDRESS: " +  currentAddress  + "\n" +"TARIFF: " +  currentTariff  + "\n" +"Arrears DED: " +  currentArrears  + "\n" +"CASHIER: " +  currentCashier  + "\n" +"UNITS: " +  currentUnitValue  + "\n" +"VAT: " +  currentVat  + "\n" +"Token: " +  currentToken  + "\n" +"Invoice Code: " +  currentInvoiceCode  + "\n" +  "DATE: " + dateNow + space(dateNow.length + 6) + newline + starline + spaceadd(currentAmount.length) + currentAmount + spaceadd(currentAmount.length)
            body_c = starline + currentReason.toUpperCase() + space(currentReason.length)


        }

        // Uses the movie fields read from SecureStorage. body_b is never set here, and the print
        // action sends only body_a and body_c for this service.
        if (currentService.equals("genesis cinema", ignoreCase = true)) {

            body_a = spaceadd(currentApproval.length) + currentApproval.toUpperCase() + spaceadd(currentApproval.length) + "WID: " + wid + "\n" + "PAYMENT METHOD: " + paymentMethod + "\n" + "PAYMENT PLAN: " + currentType + "\n" +"TITLE: " + movieTitle  + "\n" +"TICKET ID: " +  ticketId  + "\n" +"START DATE: " +  startDate  + "\n" +"START TIME: " +  startTime  + "\n" +"SCREEN: " +  screen  + "\n" +  "DATE: " + dateNow + space(dateNow.length + 6) + newline + starline + spaceadd(currentAmount.length) + currentAmount + spaceadd(currentAmount.length)
            body_c = starline + currentReason.toUpperCase() + space(currentReason.length)


        }

        // Approval, WID and PAYMENT METHOD rows go in body_, NAME and ACCOUNT in body_a, and DATE
        // and the amount in body_b.
        if (currentService.equals(getString(R.string.Transfer), ignoreCase = true)) {

            body_ = spaceadd(currentApproval.length) + currentApproval.toUpperCase() + spaceadd(currentApproval.length) + newline + "WID: " + wid + space(wid.length + 5)+ "PAYMENT METHOD: " + paymentMethod + space(paymentMethod.length + 16)
            // The + 9 matches the 9-character "ACCOUNT: " label.
            body_a = "NAME: "+ currentName +space(currentName.length+6)+"ACCOUNT: " +currentAccount+space(currentAccount.length+9)
            body_b = "DATE: " + dateNow + space(dateNow.length + 6) + newline + starline + spaceadd(currentAmount.length) + currentAmount + spaceadd(currentAmount.length)
            body_c = starline + currentReason.toUpperCase() + space(currentReason.length)


        }
        // For a card withdrawal, the status image and text come from the TransactionModel extra
        // instead of currentApproval and currentReason.
        if (currentService.equals(getString(R.string.Withdrawal), ignoreCase = true)) {
            try {


                // A missing or mismatched "transaction" extra makes this cast throw. The catch
                // below only logs it and leaves transaction null; the card lines are then left out.
                transaction = intent.getSerializableExtra("transaction") as TransactionModel
                if (transaction != null) {
                    // Set before body_ is built below, so the receipt shows CARD instead of CASH.
                    paymentMethod = "CARD"
                    if (transaction!!.isApproved) {
                        (findViewById<View>(R.id.imgStatus) as ImageView).setImageResource(R.drawable.transaction_approved)
                    } else {
                        (findViewById<View>(R.id.imgStatus) as ImageView).setImageResource(R.drawable.transaction_declined)
                    }

                    (findViewById<View>(R.id.vasresult) as TextView).setText(transaction!!.transactionStatus)


                }
            } catch (e: Exception) {

                Log.e("okh", e.message.toString())
            }
            // Every row is a 32-column label/value pair. In body_c the amount is repeated, centred
            // between star lines, ahead of the reason text.
            if (transaction != null) {
                body_ = spaceadd(transaction!!.transactionStatus.length) + transaction!!.transactionStatus + spaceadd(transaction!!.transactionStatus.length) + "RRN: " + transaction!!.rrn + space(transaction!!.rrn.length + 5) + "AMT: " + currentAmount + space(currentAmount.toString().length + 5) + "TID: " + currentterminal + space(currentterminal.length + 5) + "PAYMENT METHOD: " + paymentMethod + space(paymentMethod.length + 16)
                // The cardholder name is trimmed both where it is printed and where it is
                // measured, so the padding matches the printed text.
                body_a = "ACCT: " + transaction!!.accountType + space(transaction!!.accountType.length + 6) + "WID: " + wid + space(wid.length + 5) + "MID: " + transaction!!.merchantId + space(transaction!!.merchantId.length + 5) + "VID: " + transaction!!.terminalID + space(transaction!!.terminalID.length + 5) + tranType + transaction!!.cardholderName.trim() + space(transaction!!.cardholderName.trim().length + 6)
                body_b = "AUTH ID: " + transaction!!.authID + space(transaction!!.authID.length + 9) + "PAN: " + transaction!!.pan + space(transaction!!.pan.length + 5) + "EXP: " + transaction!!.expiryDate + space(transaction!!.expiryDate.length + 5) + "STAN: " + transaction!!.stan + space(transaction!!.stan.length + 6) + "DATE: " + dateNow + space(dateNow.length + 6)
                body_c = newline + starline + spaceadd(currentAmount.length) + currentAmount + spaceadd(currentAmount.length) + starline + currentReason.toUpperCase() + space(currentReason.length)
            }


        }

        if (currentService.equals(getString(R.string.Withdrawal), ignoreCase = true)) {
            try {


                transaction = intent.getSerializableExtra("transaction") as TransactionModel
                if (transaction != null) {
                    paymentMethod = "CARD"
                    if (transaction!!.isApproved) {
                        (findViewById<View>(R.id.imgStatus) as ImageView).setImageResource(R.drawable.transaction_approved)
                    } else {
                        (findViewById<View>(R.id.imgStatus) as ImageView).setImageResource(R.drawable.transaction_declined)
                    }

                    (findViewById<View>(R.id.vasresult) as TextView).setText(transaction!!.transactionStatus)

                }
            } catch (e: Exception) {
                Log.e("okh", e.message.toString())
            }
            if (transaction != null) {
                body_ = spaceadd(transaction!!.transactionStatus.length) + transaction!!.transactionStatus + spaceadd(transaction!!.transactionStatus.length) + "RRN: " + transaction!!.rrn + space(transaction!!.rrn.length + 5) + "AMT: " + currentAmount + space(currentAmount.toString().length + 5) + "TID: " + currentterminal + space(currentterminal.length + 5) + "PAYMENT METHOD: " + paymentMethod + space(paymentMethod.length + 16)
                body_a = "ACCT: " + transaction!!.accountType + space(transaction!!.accountType.length + 6) + "WID: " + wid + space(wid.length + 5) + "MID: " + transaction!!.merchantId + space(transaction!!.merchantId.length + 5) + "VID: " + transaction!!.terminalID + space(transaction!!.terminalID.length + 5) + tranType + transaction!!.cardholderName.trim() + space(transaction!!.cardholderName.trim().length + 6)
                body_b = "AUTH ID: " + transaction!!.authID + space(transaction!!.authID.length + 9) + "PAN: " + transaction!!.pan + space(transaction!!.pan.length + 5) + "EXP: " + transaction!!.expiryDate + space(transaction!!.expiryDate.length + 5) + "STAN: " + transaction!!.stan + space(transaction!!.stan.length + 6) + "DATE: " + dateNow + space(dateNow.length + 6)
                body_c = newline + starline + spaceadd(currentAmount.length) + currentAmount + spaceadd(currentAmount.length) + starline + currentReason.toUpperCase() + space(currentReason.length)
            }


        }
    }

    // Padding that fills the rest of the current 32-column printer line.
    fun space(length: Int): String {
        // Resets the shared spaces field, so the returned string must be used before the next
        // call.
        spaces = ""
        // Pads up to the next multiple of 32, at most 96. Length 13 gets 19 spaces, 40 gets 24
        // (ending at 64) and 70 gets 26 (ending at 96). Exactly 32 falls to the last branch and
        // gets 32 more, 64 gets none, and above 96 the range is empty.
        if (32 > length) {
            for (i in 1..32 - length) {
                spaces = "$spaces "
            }

        } else if (length > 64) {
            for (i in 1..96 - length) {
                spaces = "$spaces "
            }
        } else {
            for (i in 1..64 - length) {
                spaces = "$spaces "
            }

        }
        return spaces
    }

    // Half of the remaining line width, used to centre text.
    fun spaceadd(length: Int): String {
        // (32 - length) / 2 rounds down, so an odd remainder leaves the row one column short,
        // which is why adjust evens lengths first. Text of 32 to 64 characters is centred over two
        // lines; above 64 the range is empty and nothing is added.
        spacesadd = ""
        if (32 > length) {
            for (i in 1..(32 - length) / 2) {
                spacesadd = "$spacesadd "
            }
        } else {
            for (i in 1..(64 - length) / 2) {
                spacesadd = "$spacesadd "
            }

        }
        return spacesadd
    }

    // Odd-length text is trimmed and padded with one space.
    fun adjust(content: String): String {
        var temp: String

        // Empty and even-length text is returned unchanged. For example, "Data" (4) stays as it is
        // and "Airtime" (7) becomes "Airtime " (8). Trimming first can change the length again if
        // the text had its own edge whitespace.
        if (!content.isEmpty()) {
            if (content.length % 2 == 1) {
                temp = content.trim() + " "
                return temp
            }
        }

        return content
    }

    /**
     * Handles the two screens BluetoothPrinter can open: the device picker
     * (REQUEST_CONNECT_DEVICE) and the enable-Bluetooth prompt (REQUEST_ENABLE_BT). Other request
     * codes cause no action.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d("okh","onActivityResult " + resultCode +" requestCode " + requestCode)
        when (requestCode) {
            BluetoothPrinter.REQUEST_CONNECT_DEVICE -> try {

                bluetoothPrinter.connectPrinterStatus(false)
                if (resultCode == Activity.RESULT_OK) {

                    val bundle = data?.extras
                    // A null data intent makes bundle!! throw. The outer catch discards that
                    // silently, so no connection is attempted.
                    val address = bundle!!.getString(BluetoothActivity.EXTRA_DEVICE_ADDRESS)
                    try {
                        // A failed connection is only logged. Tapping print again calls
                        // startBluetooth while the printer is disconnected.
                        bluetoothPrinter.connectPrinter(address)
                    } catch (e: Exception) {
                        Log.e("okh","Bluetooth Exception")
                    }

                } else {
                    bluetoothPrinter.disConnecteBluetooth()
                }

            } catch (e: Exception) {
            }

            BluetoothPrinter.REQUEST_ENABLE_BT -> try {
                if (resultCode == Activity.RESULT_OK) { // bluetooth on
                    bluetoothPrinter.showSnackBar("Bluetooth Enabled.")
                    // After Bluetooth is turned on, it connects only if no printer is already
                    // connected.
                    if (!bluetoothPrinter.isPrinterConnected()) {
                        bluetoothPrinter.connectPrinterStatus(true)
                        bluetoothPrinter.bluetoothConnect()
                    }
                } else { // bluetooth off
                    bluetoothPrinter.showSnackBar("Bluetooth not connected")
                    // Declining calls bluetoothEnable again right away.
                    bluetoothPrinter.bluetoothEnable()
                }


            } catch (e: Exception) {
            }

        }


    }

    /**
     * Hides the first menu item when the stored user type is "USER", ignoring letter case.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.activity_result_menu, menu)
        if (user.equals("USER", ignoreCase = true)) {
            menu!!.getItem(0).isVisible = false
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            // Each printContent call is a separate send. If the printer is not connected, each
            // call only triggers startBluetooth and its text is dropped, so a printer must be
            // connected before the tap.
            R.id.action_print -> {
                try {
                    // Each service prints only the blocks it filled. Disco and cinema put almost
                    // everything into body_a with "\n" separators, Transfer and Withdrawal start
                    // with body_, and Multichoice, JAMB and Smile add the settlement lines in body_d and
                    // body_e.
                    printContent(header)
                    if (currentService.equals(getString(R.string.Disco), ignoreCase = true)) {
                        printContent(body_a)
                        printContent(body_b)
                        printContent(body_c)
                    } else if (currentService.equals(getString(R.string.Airtime), ignoreCase = true)) {
                        printContent(body_a)
                        printContent(body_pin)
                        printContent(body_b)
                        printContent(body_c)
                    }
                    else if (currentService.equals("genesis cinema", ignoreCase = true)) {
                        printContent(body_a)
                        printContent(body_c)
                    }else if (currentService.equals(getString(R.string.Data), ignoreCase = true)) {
                        printContent(body_a)
                        printContent(body_pin)
                        printContent(body_b)
                        printContent(body_c)
                    } else if (currentService.equals(getString(R.string.pinn), ignoreCase = true)) {
                        printContent(body_a)
                        printContent(body_pin)
                        printContent(body_b)
                        printContent(body_c)
                    } else if (currentService.equals(getString(R.string.Multichoice), ignoreCase = true) || currentService.equals("JAMB", ignoreCase = true)) {
                        printContent(body_a)
                        printContent(body_b)
                        printContent(body_c)
                        printContent(body_d)
                        printContent(body_e)
                    } else if (currentService.equals(getString(R.string.Smile), ignoreCase = true)) {
                        printContent(body_a)
                        printContent(body_b)
                        printContent(body_c)
                        printContent(body_d)
                        printContent(body_e)
                    } else if (currentService.equals(getString(R.string.Withdrawal), ignoreCase = true)) {
                        printContent(body_)
                        printContent(body_a)
                        printContent(body_b)
                        printContent(body_c)
                    } else if (currentService.equals(getString(R.string.Transfer), ignoreCase = true)) {
                        printContent(body_)
                        printContent(body_a)
                        printContent(body_b)
                        printContent(body_c)
                    }

                    // The footer and two blank rows are printed for every service. A service that
                    // matches none of the branches above gets only the header and footer.
                    printContent(spaceString)
                    printContent(footer)
                    printContent(footer2)
                    printContent(newline)
                    printContent(newline)


                    // Stops the printer service once the receipt has been sent.
                    if (bluetoothPrinter.isBluetoothConnected()) {
                        bluetoothPrinter.mPrinterService.stop()
                    }
                }catch (ex:Exception){
                    Log.e("okh", "Printing Exception", ex)
                    bluetoothPrinter.showSnackBar("Error printing receipt")
                }
                return super.onOptionsItemSelected(item)
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }
    /**
     * Sends one text block. When the printer is not connected, it starts the Bluetooth flow
     * instead and keeps no copy of the text.
     */
    fun printContent(content: String) {
        if (bluetoothPrinter.isBluetoothConnected()) {
            bluetoothPrinter.printContent(content)
        } else {
            bluetoothPrinter.startBluetooth()
        }
    }
    /**
     * Same connect-or-start pattern as printContent, for raw image bytes.
     */
    fun printImage(bitmapByte: ByteArray) {
        if (bluetoothPrinter.isBluetoothConnected()) {
            bluetoothPrinter.printImage(bitmapByte)
        } else {
            bluetoothPrinter.startBluetooth()
        }
    }
    /**
     * Releases the printer service whenever this screen leaves the foreground.
     */
    override fun onStop() {
        super.onStop()
        if (bluetoothPrinter.isBluetoothConnected()) {
            bluetoothPrinter.mPrinterService.stop()
        }
    }

    override fun onBackPressed() {
        finish()
        super.onBackPressed()
    }


    companion object {
        /**
         * Intent extra key for the JambResult that mappedData reads.
         */
        const val EXTRA_RESULT = "result"
    }


}
