/*
 * Runs a card purchase for a value-added-service transaction as soon as the activity opens.
 * onCreate checks for an enabled Bluetooth adapter, reads the VAS terminal record on an IO thread
 * and builds a VasPurchase from intent extras, shared preferences and that record. It then waits
 * for the result on the main thread. The result is passed to EmvInteractor.processOnlineResponse,
 * saved through DbManager and returned to the caller as a TransactionModel; approved results also
 * open ResultVasActivity. When Bluetooth is off, a dialog points the user to TermMagmActivity
 * instead.
 */
package com.quavirex.payvice

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import com.quavirex.payvice.activities.ResultVasActivity
import com.quavirex.payvice.models.TransactionModel
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.util.SharedPreferenceUtils
import com.quavirex.payviceforagents.DbManager
import com.quavirex.poslib.deviceinterface.EmvCardReader
import com.quavirex.poslib.deviceinterface.interactors.EmvInteractor
import com.quavirex.poslib.host.entities.ConfigData
import com.quavirex.poslib.host.entities.ConnectionData
import com.quavirex.poslib.host.entities.KeyHolder
import com.quavirex.poslib.utils.AccountType
import com.quavirex.poslib.utils.InputData
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.Serializable
import org.jetbrains.anko.alert
import org.jetbrains.anko.indeterminateProgressDialog

class VasPurchaseProcessor : BaseCardPaymentProcessor() {


    /**
     * Read from the intent on first use, which happens when InputData is built; a missing extra
     * gives 0.
     */
    private val mAmount by lazy {
        intent.getLongExtra("transaction_amount", 0)
    }

    private val mAdditionalAmount by lazy {
        intent.getLongExtra("additional_amount", 0)
    }

    private val mAccountType by lazy {
        // The extra must be present, because a null value fails this non-null cast when InputData
        // is built.
        intent.getSerializableExtra("account_type") as AccountType
    }

    /**
     * May be null if the caller left it out; it is passed to VasPurchase unchanged, as is refCode.
     */
    private val vasTransaction by lazy { intent.getStringExtra("vas_transaction") }

    private val refCode by lazy { intent.getStringExtra("Ref_Code") }


    /**
     * The same database is used for the key holder lookup and is also handed to VasPurchase.
     */
    private val mDb by lazy {
        (application as App).posLibDatabase
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On a device with no Bluetooth adapter the value is null and onCreate does nothing
        // further, so no dialog or purchase starts.
        val bluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isEnabled) {
                // The dialog cannot be cancelled, so it blocks the screen until the subscriber
                // dismisses it on either outcome.
                val mProgressDialog by lazy { indeterminateProgressDialog(message = "Processing") { setCancelable(false) }
                }
                mProgressDialog.show()
                val prefs = SharedPreferenceUtils.getSharedPreferences(this)
                // Both database reads run on the IO scheduler, the terminal record here and the
                // key holder inside flatMap. The stored port goes through toInt, so a non-numeric
                // value throws there and reaches the subscriber as e. The connection uses SSL only
                // when the stored port type is exactly "SSL", which is the default.
                Single.fromCallable {
                    (application as App).posLibDatabase.vasTerminalDataDao.get()
                }.subscribeOn(Schedulers.io()).flatMap { vasTerminalDetails ->
                    VasPurchase(
                        this,
                        mDb,
                        InputData(
                            mAmount,
                            mAdditionalAmount,
                            mAccountType
                        ),
                        mHostInteractor,
                        ConnectionData(
                            vasTerminalDetails.tid,
                            prefs.getString(getString(R.string.key_ip_address), "203.0.113.10")!!,
                            prefs.getString(getString(R.string.key_pref_port), "5043")!!.toInt(),
                            prefs.getString(getString(R.string.key_pref_port_type), "SSL") == "SSL"
                        ),
                        mEmvInteractor,
                        ConfigData().apply {
                            // The first entry is fixed at "90". The other five are copied from the
                            // terminal record under fixed keys.
                            storeConfigData("04002", "90")
                            storeConfigData("06003", vasTerminalDetails.countryCode)
                            storeConfigData("08004", vasTerminalDetails.mcc)
                            storeConfigData("52040", vasTerminalDetails.merchantName)
                            storeConfigData("03015", vasTerminalDetails.mid)
                            storeConfigData("05003", vasTerminalDetails.currencyCode)
                        },
                        KeyHolder(mDb.keyHolderDao.get().masterKey, vasTerminalDetails.sessionKey, vasTerminalDetails.pinKey),
                        this,
                        refCode,
                        vasTransaction,
                        vasTerminalDetails.tid
                    ).getTransactionResult()

                }.observeOn(AndroidSchedulers.mainThread()).subscribe { result, e ->
                    mProgressDialog.dismiss()
                    // A Single delivers either a result or an error, so at most one of these two
                    // branches runs.
                    if (result != null) {
                        Toast.makeText(
                            this,
                            result.transactionStatus,
                            Toast.LENGTH_SHORT
                        ).show()

                        Log.d("OkHTransactionResult", result.toString())

                        // The response code and issuer data are given back to the card reader's
                        // EMV session after the host replies.
                        val emvInteractor =
                            EmvInteractor.getInstance(mNewlandDevice as EmvCardReader)
                        emvInteractor.processOnlineResponse(
                            result.responseCode,
                            result.issuerAuthData91,
                            result.issuerScript71,
                            result.issuerScript72
                        )

                        // Copies the result into a Serializable model for the result intent and
                        // for ResultVasActivity.
                        val trans = TransactionModel(
                            result.terminalID,
                            result.authID,
                            result.STAN,
                            result.RRN,
                            result.cardHolderName,
                            result.PAN,
                            result.cardExpiry,
                            result.amount,
                            result.additionalAmount,
                            result.transactionType,
                            result.responseCode,
                            result.isApproved,
                            result.transactionStatus,
                            result.transactionStatusReason,
                            result.accountType,
                            result.merchantID,
                            result.originalForwardingInstitutionCode,
                            result.isoTransmissionDateTime

                        )
                        // Declined results are saved as well, because saving happens before the
                        // approval check.
                        DbManager(application).saveTransactionData(result)

                        setTransactionRrn(result.RRN)
                        val intent = resultData
                        intent.putExtra("result", trans as Serializable)
                        // RESULT_OK is set for declined results too, so the caller has to read
                        // isApproved from the model.
                        setResult(RESULT_OK, intent)

                        if (result.isApproved) {
                            // These values are stored only for approved results, with a fixed
                            // service label and a phone value of "0".
                            SecureStorage.store("currentservice", "Withdrawal")
                            SecureStorage.store("currentAmount", result.amount)
                            SecureStorage.store("currentPhone", "0")

                            val i = Intent(this, ResultVasActivity::class.java)
                            i.putExtra("transaction", trans as Serializable)

                            startActivity(i)
                        } else {
                            Toast.makeText(
                                this@VasPurchaseProcessor,
                                "Transaction Declined",
                                Toast.LENGTH_SHORT
                            ).show()
                        }

                    }

                    if (e != null) {
                        // The error path only shows a toast and never calls setResult.
                        Toast.makeText(this, e.message ?: e.toString(), Toast.LENGTH_SHORT).show()
                    }
                }


            } else {
                // Reached when an adapter exists but is turned off. Cancel only closes the dialog,
                // and OK opens TermMagmActivity; the dialog cannot be dismissed any other way.
                alert {
                    title = "No Configuration yet"
                    message = "Please connect to a MPOS and prep to continue payment"

                    positiveButton("OK") {
                        startActivity(Intent(this@VasPurchaseProcessor, TermMagmActivity::class.java))
                    }

                    negativeButton("Cancel") {

                    }

                    isCancelable = false
                }.show()
            }
        }
    }
}
