/*
 * Runs a keypad screen where the user keys an amount, always shown with two decimals, and then
 * starts a transfer or withdrawal for the bank details passed in the launching Intent. Enter sends
 * the amount to ViceBankingViewModel for validation, and the observers registered in onCreate
 * receive its responses. The card withdrawal path asks for a PIN, writes request fields to
 * SecureStorage and hands a JSON VAS request to VasPurchaseProcessor under request code 9090. Its
 * result is matched by RRN to a stored TransactionResult to build a receipt for PrintActivity.
 */
package com.quavirex.payvice.vas.vicebanking.ui
import com.quavirex.payvice.util.Prefs

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.gson.Gson
import com.quavirex.payvice.App
import com.quavirex.payvice.LocationEvent
import com.quavirex.payvice.PinAlertUtils
import com.quavirex.payvice.R
import com.quavirex.payvice.VasPurchaseProcessor
import com.quavirex.payvice.activities.MyApplication
import com.quavirex.payvice.activities.PrintActivity
import com.quavirex.payvice.activities.TransactionCompleteDisplay
import com.quavirex.payvice.models.ReceiptModel
import com.quavirex.payvice.models.TransactionModel
import com.quavirex.payvice.models.WithdrawalDetails
import com.quavirex.payvice.models.WithdrawalLookupSuccessModel
import com.quavirex.payvice.network.client.RetrofitClient
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.securestorage.SecureStorageUtils
import com.quavirex.payvice.util.Helper
import com.quavirex.payvice.util.PfmStateGenerator
import com.quavirex.payvice.util.SharedPreferenceUtils
import com.quavirex.payvice.util.StringUtils
import com.quavirex.payvice.util.TimeUtils
import com.quavirex.payvice.util.showError
import com.quavirex.payvice.vas.vicebanking.model.Headers
import com.quavirex.payvice.vas.vicebanking.model.VasBody
import com.quavirex.payvice.vas.vicebanking.model.VasMainRequestModel
import com.quavirex.payvice.vas.vicebanking.model.ViceBankingModel
import com.quavirex.payvice.vas.vicebanking.viewmodel.ViceBankingViewModel
import com.quavirex.payvice.viewmodelfactory.ViewModelFactory
import com.quavirex.poslib.deviceinterface.DeviceState
import com.quavirex.poslib.host.entities.ConfigData
import com.quavirex.poslib.host.entities.TransactionResult
import com.quavirex.poslib.utils.AccountType
import java.math.BigDecimal
import java.text.DecimalFormat

/**
 * Implements View.OnClickListener itself, so every keypad button shares the one onClick handler,
 * which dispatches on the view id.
 */
class TransferAmountEntry : AppCompatActivity(), View.OnClickListener {

    /**
     * Chooses the branch taken on Enter; the name, lowercased, is sent to the view model as the
     * transaction type, e.g. WITHDRAWAL becomes "withdrawal".
     */
    enum class TRANSACTION_TYPE {
        TRANSFER,
        WITHDRAWAL,
        DEPOSIT
    }

    /**
     * Read on first use; the !! throws if no terminal id is stored. The value is printed as
     * "Terminal ID" on every receipt.
     */
    internal val mTerminalId by lazy { SharedPreferenceUtils.getTerminalId(this)!! }
    /**
     * Cast to a non-null type, so a missing or wrongly typed extra throws on first access, which
     * happens in onEnterPressed.
     */
    internal val mTransactionType: TRANSACTION_TYPE by lazy { intent.getSerializableExtra(TransferBankSelection.EXTRA_TRANSACTION_TYPE) as TRANSACTION_TYPE }
    internal val mBankName by lazy { intent.getStringExtra("bank_name") }
    internal val mBankCode by lazy { intent.getStringExtra("bank_code") }
    internal val mAccountNumber by lazy { intent.getStringExtra("account_number") }
    /**
     * Inside makeTransfer a parameter with the same name hides this property, so doTransfer gets
     * the argument, not this extra.
     */
    internal val phone by lazy { intent.getStringExtra("phone") }
    private val narration by lazy { intent.getStringExtra("narration") }
    private val mWalletUsername by lazy { SharedPreferenceUtils.getPayviceUsername(this) }
    private val mPlainPassword by lazy { SharedPreferenceUtils.getPlainPassword(this) }
    private val mWalletPassword by lazy { SharedPreferenceUtils.getPayvicePassword(this) }

    /**
     * Compared by exact, case-sensitive equality with TransactionModel.transactionStatus in
     * onActivityResult; any other status only shows a toast.
     */
    private var approved = "Approved"
    private var declined = "Declined"
    private var failed = "Failed"
    private var pending = "Pending"
    /**
     * Reading a lateinit field before it is assigned throws UninitializedPropertyAccessException.
     * mProductCode is read by payWithCard and makeTransfer, and mConvenienceFee and mAccountName
     * by the receipt builders; this class assigns none of these three.
     */
    lateinit var configData: ConfigData
    lateinit var mProductCode: String
    lateinit var mConvenienceFee: String
    lateinit var mWalletId: String
    lateinit var mAccountName: String
    /**
     * Holds the PIN hashed with the stored password; overwritten on every PIN entry in payWithCard
     * and makeTransfer.
     */
    private lateinit var mEncryptedPin: String
    private lateinit var mRrn: String
    /**
     * True only between onResume and onPause, so code holding this activity can check whether it
     * is in the foreground.
     */
    internal var inview: Boolean=false
    private lateinit var locationEvent: LocationEvent

    lateinit var withdrawalResponse: WithdrawalLookupSuccessModel
    private var withdrawalDetails: WithdrawalDetails? = null
    private val viewModel: ViceBankingViewModel by lazy {
        ViewModelProviders.of(this, ViewModelFactory(application)).get(ViceBankingViewModel::class.java)
    }

    /**
     * Set by both verify methods before their request; for withdrawals it holds the whole-unit
     * amount with the fraction dropped.
     */
    var amountToDebit : String = ""
    /**
     * Assigned by verifyWithdrawalAccountDetails, verifyTransferAccountDetails or makeTransfer;
     * the error observer dismisses it, so one of these must have run before an error is delivered.
     */
    lateinit var progressDialog: ProgressDialog

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transfer_amount_entry)
        var name = SecureStorage.retrieve("username","")
        Log.d("okkk", "I'm here")
        Log.d("okName", name)
        initializeAmountEntryElements()

        // Observers use this activity as lifecycle owner, so they get values only while it is at
        // least started and are removed when it is destroyed.
        viewModel.errorWatcher.observe(this, Observer {
            it?.printStackTrace()
            progressDialog.dismiss()


            showError(this, it)
        })

        // Each response stream gets its own observer object, built with this activity as argument.
        viewModel.lTransferPaymentResponse.observe(this, TransferPaymentObserver(this))
        viewModel.lTransferValidationResponse.observe(this, TransferValidationObserver(this))
        viewModel.lWithdrawalValidationResponse.observe(this, WithdrawalValidationObserver(this))
    }

    override fun onClick(v: View) {
        // The builder starts from the formatted display text, commas included, so the length limit
        // in fixAppend counts commas and the decimal point.
        val amt = findViewById<TextView>(R.id.txtAmount).text.toString()
        val valueBuilder = StringBuilder(amt)
        val regpattern = ",".toRegex()
        when (v.id) {
            R.id.btn0 -> fixAppend(valueBuilder, "0")
            R.id.btn00 -> fixAppend(valueBuilder, "00")
            R.id.btn1 -> fixAppend(valueBuilder, "1")
            R.id.btn2 -> fixAppend(valueBuilder, "2")
            R.id.btn3 -> fixAppend(valueBuilder, "3")
            R.id.btn4 -> fixAppend(valueBuilder, "4")
            R.id.btn5 -> fixAppend(valueBuilder, "5")
            R.id.btn6 -> fixAppend(valueBuilder, "6")
            R.id.btn7 -> fixAppend(valueBuilder, "7")
            R.id.btn8 -> fixAppend(valueBuilder, "8")
            R.id.btn9 -> fixAppend(valueBuilder, "9")

            // Clear drops the last character and fixDelete moves the point one place left, e.g.
            // "12.34" → "12.3" → "1.23".
            R.id.btnclr -> if (valueBuilder.length == 1) {
                valueBuilder.deleteCharAt(0)
                fixDelete(valueBuilder, regpattern)
            } else if (valueBuilder.length > 1) {
                valueBuilder.deleteCharAt(valueBuilder.length - 1)
                fixDelete(valueBuilder, regpattern)
            }

            // Enter validates and starts the flow; cancel goes through onBackPressed, which
            // finishes the activity.
            R.id.btnenter -> onEnterPressed()
            R.id.btncancel -> onBackPressed()
            else -> {
            }
        }

    }

    /**
     * Commas are stripped before the amount leaves this screen, so "1,234.56" goes on as
     * "1234.56". Only WITHDRAWAL and TRANSFER start a request here; DEPOSIT does nothing on Enter.
     */
    private fun onEnterPressed() {
        val txtAmount = findViewById<TextView>(R.id.txtAmount)
        when {
            // An empty display puts an inline error on the amount field and sends nothing.
            txtAmount.text.toString().isEmpty() -> {
                val txtAmount = findViewById<TextView>(R.id.txtAmount)
                txtAmount.error = "Enter valid amount"
            }
            txtAmount.text.toString().isNotEmpty() -> {
                val txtAmount = findViewById<TextView>(R.id.txtAmount)
                val amount = txtAmount.text.toString().replace(",", "")

                if (mTransactionType.toString() == "WITHDRAWAL") {
                    verifyWithdrawalAccountDetails(amount)
                } else if (mTransactionType.toString() == "TRANSFER") {
                    verifyTransferAccountDetails(mAccountNumber, amount, mBankCode, mTransactionType.toString().toLowerCase())
                }

            }
        }
    }


    /**
     * Collects the card PIN and then starts VasPurchaseProcessor for the withdrawal; its result
     * returns to onActivityResult under request code 9090.
     */
    internal fun payWithCard(response: ViceBankingModel.WithdrawalValidationResponse) {

        val pinEntryView = View.inflate(this,R.layout.activity_enter_pin,null)
        val storedPassword = SecureStorage.retrieve(Helper.STORED_PASSWORD, "")
        PinAlertUtils.getPin(this,pinEntryView, object : PinAlertUtils.PinEnteredListener {
            override fun onPinEntered(pin: String?) {
                // The PIN is hashed with the value kept under Helper.STORED_PASSWORD; the !! calls
                // throw if the dialog gives a null PIN or hashing returns null.
                val hashedPin = SecureStorageUtils.hashIt(pin!!, storedPassword)
                mEncryptedPin = hashedPin!!

                val terminalId = SharedPreferenceUtils.getTerminalId(this@TransferAmountEntry)!!
                // Reference passed as Ref_Code: the wallet id and terminal id joined with fixed
                // labels by '~'.
                var rrnRef = "NEWLAND-MPOS~$mWalletId~Cash In/Cash Out~Withdrawal~$terminalId"
                Log.d("okh", amountToDebit + " init amount" )
                // Request fields are written to SecureStorage under fixed keys before the
                // processor starts. They overwrite earlier values under the same keys, including
                // "username", which onCreate reads back on the next creation.
                SecureStorage.store("amount", 2.0)
                SecureStorage.store("channel", "MOBILE")
                SecureStorage.store("password", mPlainPassword)
                SecureStorage.store("paymentMethod", "card")
                SecureStorage.store("pin", mEncryptedPin)
                SecureStorage.store("productCode", mProductCode)
                SecureStorage.store("type", "default")
                SecureStorage.store("vendorBankCode", mBankCode)
                SecureStorage.store("wallet", mWalletId)
                SecureStorage.store("username", mWalletUsername)
                SecureStorage.store("phone", "")

                Log.d("okh", "saved " + SecureStorage.retrieve("vendorBankCode",""))

                // clientRef, location and IMEI fill WithdrawalPaymentRequest along with the fixed
                // channel MOBILE, payment method card and item "withdrawal".
                var clientRef = StringUtils.getClientRef(this@TransferAmountEntry, "")
                var serviceCode = mProductCode
                var location = PfmStateGenerator.getLocation(this@TransferAmountEntry)
                var imei = SecureStorage.retrieve(Helper.IMEI,"")
                var payment_item = "withdrawal"

                var wRequest = ViceBankingModel.WithdrawalPaymentRequest("MOBILE",clientRef, "card", serviceCode, location,
                        imei, payment_item)
                var apitoken = MyApplication.getToken()
                var contentType = Helper.getContentType()
                // The headers carry the app token from MyApplication and the content type from
                // Helper.
                var mHeaders = Headers(apitoken, contentType)

                // The endpoint is the stored Retrofit base URL, or a default when none is stored,
                // with the withdrawal payment path appended. The whole VasBody reaches the
                // processor as JSON in the vas_transaction extra.
                val vasBody = VasBody(wRequest, mHeaders,Prefs.setting(Prefs.RETROFIT_BASE_URL, "http://203.0.113.10:8019/api/") + "v1/vas/vicebanking/withdrawal/payment",
                        "journalMeantToBeReplacedInPostLibHostLib", "POST", terminalId)

                val vasRequestModel = VasMainRequestModel(vasBody)
                val intent = Intent(this@TransferAmountEntry, VasPurchaseProcessor::class.java)
                intent.putExtra("account_type", AccountType.DEFAULT_UNSPECIFIED)
                intent.putExtra("Ref_Code",  rrnRef)
                // the processor expects the amount in minor units
                val n = BigDecimal(findViewById<TextView>(R.id.txtAmount).text.toString().replace(",","")).movePointRight(2)
                Log.d("okh", "amount $n")
                intent.putExtra("transaction_amount", n.toLong())
                intent.putExtra("additional_amount", 0L)

                intent.putExtra("vas_transaction", Gson().toJson(vasRequestModel))
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // Request code 9090 must match the check in onActivityResult, or the card result
                // is ignored.
                startActivityForResult(intent, 9090)
            }
        })
    }

    /**
     * Registers this activity as click listener on all fourteen keypad buttons; a button missing
     * here never reaches onClick.
     */
    private fun initializeAmountEntryElements() {
        val listener = this
        findViewById<View>(R.id.btn1).setOnClickListener(listener)
        findViewById<View>(R.id.btn2).setOnClickListener(listener)
        findViewById<View>(R.id.btn3).setOnClickListener(listener)
        findViewById<View>(R.id.btn4).setOnClickListener(listener)
        findViewById<View>(R.id.btn5).setOnClickListener(listener)
        findViewById<View>(R.id.btn6).setOnClickListener(listener)
        findViewById<View>(R.id.btn7).setOnClickListener(listener)
        findViewById<View>(R.id.btn8).setOnClickListener(listener)
        findViewById<View>(R.id.btn9).setOnClickListener(listener)
        findViewById<View>(R.id.btn0).setOnClickListener(listener)
        findViewById<View>(R.id.btn00).setOnClickListener(listener)
        findViewById<View>(R.id.btnclr).setOnClickListener(listener)
        findViewById<View>(R.id.btnenter).setOnClickListener(listener)
        findViewById<View>(R.id.btncancel).setOnClickListener(listener)
    }

    // Appends the digit and shifts the decimal point so the last two digits stay after the point
    private fun fixAppend(displayStr: StringBuilder, appendDigit: String) {
        // The limit is checked before appending and counts commas and the point, e.g.
        // "1,234,567.89" has 12 characters and takes no more digits.
        if (displayStr.length <= 11) {
            displayStr.append(appendDigit)
            // The new digit lands after the second decimal, and multiplying by ten moves the point
            // right: "0.00" + "5" → 0.005 → 0.05, then "0.05" + "3" → 0.053 → 0.53.
            var amt = displayStr.toString().replace(",".toRegex(), "")
            amt = (amt.toDouble() * 10).toString()

            // "00" adds two digits, so it needs a second shift: "1.23" + "00" → 1.23 → 12.3 → 123
            // → "123.00".
            if ("00" == appendDigit) { amt = (amt.toDouble() * 10).toString() }
            // Formats with grouping commas and exactly two decimals, so a double such as
            // 12.340000000000002 is shown as "12.34".
            val transactionAmount = DecimalFormat("#,###,##0.00").format(amt.toDouble())
            val txtAmount = findViewById<TextView>(R.id.txtAmount)
            txtAmount.text = transactionAmount.toString()
        }
    }

    // Shifts the decimal point back after the last digit was removed
    private fun fixDelete(displayStr: StringBuilder, regpattern: Regex) {

        // Commas are removed and BigDecimal is used, so the left shift is exact: "12.3" → 1.23,
        // shown as "1.23".
        val sstr = regpattern.replace(displayStr, "")
        val str = BigDecimal(sstr).movePointLeft(1)
        val transactionAmount = DecimalFormat("#,###,##0.00").format(str)
        val txtAmount = findViewById<TextView>(R.id.txtAmount)
        txtAmount.text = transactionAmount
    }

    /**
     * Acts only on request code 9090 with RESULT_OK; a cancelled or other result leaves the screen
     * as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 9090) {
            Log.d("okh", "coming back withdrawal")

            if (resultCode == Activity.RESULT_OK) {
                val toast = Toast.makeText(this, "REMOVE CARD",
                        Toast.LENGTH_LONG)
                toast.show()
                try {
                    // Expects the extras result (TransactionModel), state (DeviceState) and rrn
                    // from the processor; the rrn is the key the print methods use to look up the
                    // stored TransactionResult.
                    val results = data!!.getSerializableExtra("result") as TransactionModel
                    val state = data.getSerializableExtra("state") as DeviceState
                    val rrn = data.getStringExtra("rrn")
                    Log.d("okh", "$state$rrn")
                    // Declined or Failed prints a declined receipt; Approved goes to
                    // printTransaction, which also checks the wallet side of the withdrawal.
                    if (results.transactionStatus == declined || results.transactionStatus == failed) {

                        printDeclinedResponse(rrn)
                    } else if (results.transactionStatus == approved) {
                        Log.d("okh", "credit wallet now")
                        val intent = Intent(this, TransactionCompleteDisplay::class.java)
                        intent.putExtra("state", state)
                        intent.putExtra("rrn", rrn)
                        intent.putExtra("print", true)

                        printTransaction(rrn)

                    } else {
                        val toast = Toast.makeText(this, "No data!", Toast.LENGTH_SHORT)
                        toast.show()
                    }
                } catch (e: Exception) {}
            }
        }
    }


    /**
     * Observes the stored TransactionResult for this RRN; the first non-null value builds a
     * DECLINED receipt, opens PrintActivity and finishes this screen.
     */
    fun printDeclinedResponse(rrn: String) {
        val db = (application as App).posLibDatabase
        db.transactionResultDao.get(rrn).observe(this, Observer<TransactionResult> { result ->
            if (result != null) {
                // Receipt fields keyed by their printed labels; Fee is mConvenienceFee as stored,
                // while the no-VAS branch of printTransaction divides it by 100.
                val transactionMap = hashMapOf(
                        "WALLETID" to mWalletId,
                        "MID" to result.merchantID,
                        "RRN" to result.RRN,
                        "Terminal ID" to mTerminalId,
                        "Card Holder" to result.cardHolderName,
                        "Card Expiry" to result.cardExpiry,
                        "PAN" to result.PAN,
                        "STAN" to result.STAN,
                        "Auth ID" to result.authID,
                        "Fee" to mConvenienceFee.toString()
                )

                val date = TimeUtils.convertLongToString(result.longDateTime)
                val transactionType = mTransactionType.toString()
                // result.amount is in minor units, and a scale of 2 turns 123456 into "1234.56".
                val amount = BigDecimal.valueOf(result.amount.toLong(), 2).toString()
                val statusReason = result.transactionStatusReason

                val receipt = ReceiptModel(date, transactionType, "DECLINED", transactionMap, amount, statusReason)
                val intent = Intent(this, PrintActivity::class.java)
                intent.putExtra("print_map", receipt)
                intent.putExtra("vas_type", PrintActivity.VasType.PURCHASE)
                startActivity(intent)
                finish()
            }
        })
    }

    /**
     * Shows a cancelable progress dialog, reads the wallet id and asks the view model to validate
     * the withdrawal with a whole-unit amount.
     */
    private fun verifyWithdrawalAccountDetails(rawAmount : String) {
        progressDialog = ProgressDialog(this)
        progressDialog.setCancelable(true)
        progressDialog.setTitle("Verification")
        progressDialog.setMessage("Now looking for account details")
        progressDialog.show()
        mWalletId = SharedPreferenceUtils.getPayviceWalletId(this)!!

        var debitWallet = rawAmount

        // Converting through Double to Int truncates toward zero, so "1234.56" is sent as "1234";
        // payWithCard still charges the card the displayed amount with its fraction.
        debitWallet = debitWallet.toDouble().toInt().toString()

        DecimalFormat("#,###,###")


        amountToDebit =  debitWallet

        var debitAmount  = debitWallet
        var
                transType = mTransactionType.toString().toLowerCase()

        viewModel.validateAccountForWithdrawal(debitAmount, transType)

    }

    /**
     * Unlike the withdrawal path, checks connectivity first; when offline it shows only a toast,
     * with no dialog and no request. The amount keeps its fraction, e.g. "1234.56".
     */
    private fun verifyTransferAccountDetails(accountNumber: String, debitWallet: String, bankCode: String, transType: String) {

        mWalletId = SharedPreferenceUtils.getPayviceWalletId(this)!!

        amountToDebit = debitWallet

        if (Helper.isOnline(this)) {
            // ProgressDialog.show already displays the dialog, indeterminate and cancelable; the
            // next show() acts on that same dialog.
            progressDialog = ProgressDialog.show(this, "Verification", "Now looking for account details", true, true)

            try {
                progressDialog.show()
                // Only exceptions thrown while the call is being started are caught here; failures
                // reported later arrive through errorWatcher.
                viewModel.validateAccountForTransfer(accountNumber, debitWallet, bankCode, transType)

            } catch (e: Exception) {
                showError(this, RetrofitClient.getUserFriendlyException(e))
            }

        } else {
            val t = Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT)
            t.show()

        }
    }

    /**
     * Call This api when making transfer
     * @param accountNumber
     * @param transferAmount
     * @param bankcode
     * @param service
     * @param phone
     */
    fun makeTransfer(accountNumber: String, transferAmount: String, bankcode: String, service: String, phone: String) {

        // Shows a cancelable progress dialog before the PIN prompt; nothing in this method
        // dismisses it, but the error observer does.
        progressDialog = ProgressDialog(this)
        progressDialog.setTitle("Making Transfer")
        progressDialog.setMessage("Processing....")
        progressDialog.isIndeterminate = true
        progressDialog.setCancelable(true)
        progressDialog.show()

        var clientRef = StringUtils.getClientRef(this, "")

        var pinEntryView = View.inflate(this,R.layout.activity_enter_pin,null)
        var encryptedPassword = SecureStorage.retrieve(Helper.STORED_PASSWORD, "")

        // transferAmount is parsed as a float only for these log lines, so it must be passed
        // without commas or this throws before the PIN prompt.
        val removeComma = transferAmount.toFloat()

        Log.d("debit amount", (removeComma.toString().toFloat() / 1).toString())
        Log.d("debit amount to debit", (removeComma).toString())


        PinAlertUtils.getPin(this,pinEntryView, object : PinAlertUtils.PinEnteredListener {
            override fun onPinEntered(pin: String?) {
                val hashedPin = SecureStorageUtils.hashIt(pin!!, encryptedPassword)
                mEncryptedPin = hashedPin!!

                try {
                    // All three types share one branch, so they send the same request except for
                    // the lowercased type name.
                    when (mTransactionType) {

                        TRANSACTION_TYPE.TRANSFER, TRANSACTION_TYPE.DEPOSIT, TRANSACTION_TYPE.WITHDRAWAL -> {

                            // configData is replaced with a new ConfigData on every PIN entry.
                            configData = ConfigData()
                            if (Helper.isOnline(this@TransferAmountEntry)) {

                                try {
                                    // phone is the method parameter, which hides the Intent
                                    // property, and the payment method is fixed to "cash".
                                    viewModel.doTransfer(phone, mEncryptedPin, mProductCode, mTransactionType.toString().toLowerCase(), narration, "cash")
                                } catch (e: Exception) {
                                    val exception = RetrofitClient.getUserFriendlyException(e)
                                    exception.message
                                }

                            } else {
                                Helper.showInfoDialog(this@TransferAmountEntry,
                                        "Error", "Please Check your internet connection")
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Failures from hashing, the PIN !! or the type switch are shown in an info
                    // dialog instead of ending the activity.
                    Log.e("E", e.message.toString())
                    Helper.showInfoDialog(this@TransferAmountEntry,
                            "Error", RetrofitClient.getUserFriendlyException(e).message)

                }
            }
        })



    }

    override fun finish() {
        super.finish()


    }

    /**
     * finish runs before super.onBackPressed, so the screen closes whatever the default back
     * handling does.
     */
    override fun onBackPressed() {
        finish()
        super.onBackPressed()
    }

    /**
     * Builds the receipt after an approved card result. If the stored result has VAS JSON, it is
     * parsed as a WithdrawalResponse: no error prints an APPROVED receipt with the wallet
     * reference, while an error only shows a dialog. With no VAS JSON, a "Card Approved" receipt
     * is printed.
     */
    private fun printTransaction(transactionRef: String) {
        val db = (application as App).posLibDatabase
        db.transactionResultDao.get(transactionRef).observe(this, Observer<TransactionResult> { result ->
            if (result != null) {

                Log.e("THE WITH TRANS RESULT", Gson().toJson(result))
                if (result?.vasTransactionResult != null) {
                    // vasTransactionResult is a JSON string that Gson parses into
                    // WithdrawalResponse; error false means the wallet transaction went through.
                    var withdrawalResponse = Gson().fromJson(result.vasTransactionResult, ViceBankingModel.WithdrawalResponse::class.java)

                    if (!withdrawalResponse.error) {



                        val transactionMap = hashMapOf(
                                "WALLETID" to mWalletId,
                                "MID" to result.merchantID,
                                "RRN" to result.RRN,
                                "Terminal ID" to mTerminalId,
                                "Card Holder" to result.cardHolderName,
                                "Card Expiry" to result.cardExpiry,
                                "PAN" to result.PAN,
                                "STAN" to result.STAN,
                                "Auth ID" to result.authID,
                                "Ref" to withdrawalResponse.reference,
                                "Beneficiary" to mAccountName,
                                "Fee" to mConvenienceFee.toString()

                        )

                        val date = TimeUtils.convertLongToString(result.longDateTime)
                        val transactionType = mTransactionType.toString()
                        val amount = BigDecimal.valueOf(result.amount.toLong(), 2).toString()
                        val statusReason = result.transactionStatusReason


                        val receipt = ReceiptModel(date, transactionType, "APPROVED", transactionMap, amount, statusReason)

                        val intent = Intent(this, PrintActivity::class.java)
                        intent.putExtra("print_map", receipt)
                        intent.putExtra("vas_type", PrintActivity.VasType.PURCHASE)
                        startActivity(intent)
                        finish()
                    } else {
                        // On this path the screen stays open and nothing is printed, since no
                        // receipt is built.
                        Helper.showInfoDialog(this@TransferAmountEntry,
                                "Error", "Card approved but the wallet transaction failed. Please, contact support")
                    }
                } else {

                    // Fee is divided by 100 here, so "150" prints as "1.5"; the other receipts
                    // print mConvenienceFee as stored.
                    val transactionMap = hashMapOf(
                    "WALLETID" to mWalletId,
                    "MID" to result.merchantID,
                    "RRN" to result.RRN,
                    "Terminal ID" to mTerminalId,
                    "Card Holder" to result.cardHolderName,
                    "Card Expiry" to result.cardExpiry,
                    "PAN" to result.PAN,
                    "STAN" to result.STAN,
                    "Auth ID" to result.authID,
                    "Beneficiary" to mAccountName,
                    "Fee" to (mConvenienceFee.toFloat() / 100).toString()

                    )

                    val date = TimeUtils.convertLongToString(result.longDateTime)
                    val transactionType = mTransactionType.toString()
                    val amount = BigDecimal.valueOf(result.amount.toLong(), 2).toString()
                    // A fixed status reason replaces the transaction's own reason on this path.
                    val statusReason = "Please, contact Contoso Support"

                    val receipt = ReceiptModel(date, transactionType, "Card Approved", transactionMap, amount, statusReason)

                    val intent = Intent(this, PrintActivity::class.java)
                    intent.putExtra("print_map", receipt)
                    intent.putExtra("vas_type", PrintActivity.VasType.PURCHASE)
                    startActivity(intent)
                    finish()
                }
            }
        })




    }





    override fun onResume() {
        inview = true
        super.onResume()
    }

    override fun onPause() {
        inview = false
        super.onPause()
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 1 is handled; the isInitialized check avoids reading locationEvent
        // while it is unassigned, and no code in this class assigns it.
        if(requestCode == 1 && ::locationEvent.isInitialized)
            locationEvent.getPermit(this)
    }


}
