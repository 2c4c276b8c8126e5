/*
 * Runs a card withdrawal in two stages: withdrawalWithCard charges the card through
 * processTransaction, and only an approved response leads to creditWallet, which sends a signed
 * wallet-credit request. creditWallet reads stored credentials from SecureStorage and packs them,
 * with a PFM state and journal, into WithdrawalDetails. It then signs a SHA-512 hash over the
 * client reference and the URL-encoded Base64 JSON. Every outcome of the credit call (success,
 * rejection or transport failure) writes the current* keys to SecureStorage and opens
 * ResultVasActivity.
 */
package com.quavirex.payvice.transfer

import android.app.Application
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.quavirex.payvice.activities.ResultVasActivity
import com.quavirex.payvice.commons.ServiceResult
import com.quavirex.payvice.data.source.local.entitiy.Beneficiary
import com.quavirex.payvice.data.source.local.entitiy.Card
import com.quavirex.payvice.models.Pfm
import com.quavirex.payvice.models.TransactionModel
import com.quavirex.payvice.models.WithdrawalDetails
import com.quavirex.payvice.models.WithdrawalWalletCreditModel
import com.quavirex.payvice.paymentprocessors.DebitCardProcessor
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.services.TransferServices
import com.quavirex.payvice.pfm.generators.PfmJournalGenerator
import com.quavirex.payvice.util.PfmStateGenerator
import com.quavirex.payvice.util.StringUtils
import com.quavirex.payvice.util.processTransaction
import com.quavirex.payvice.utils.sha512Hex
import com.quavirex.payvicegamesdk.TamsResponse
import com.quavirex.poslib.host.Host
import java.io.Serializable
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.security.NoSuchAlgorithmException
import kotlin.Pair
import org.apache.commons.codec.binary.Base64
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DebitCardViewModel(private val applicationContext: Application) : AndroidViewModel(applicationContext),
        DebitCardPresenter {

    /**
     * Last payload built by creditWallet; it is replaced on every call and read straight back as
     * the request body.
     */
    private var withdrawalDetails: WithdrawalDetails? = null
    /**
     * These backing stores are exposed read-only through onError and onProgressUpdate.
     */
    private val error = MutableLiveData<Throwable?>()
    private val progressDialog = MutableLiveData<Pair<Boolean, String>>()

    override fun withdrawal(amount: Int, phoneNumber: String, authPin: String) {
    }

    override fun withdrawalWithCard(amount: Int, card: Card?, processor: DebitCardProcessor) {

        // A null payment response is ignored; postValue lets the error callback post from a thread
        // other than the main one.
        processTransaction(processor, amount,card).subscribe({
            // The wallet is credited only when the terminal reports APPROVED; any other status
            // becomes a RuntimeException carrying the response message and goes to setError.
            it?.let { paymentResponse->
                if (paymentResponse.result != TamsResponse.Status.APPROVED) {
                    setError(RuntimeException(paymentResponse.message))
                } else {
                    creditWallet(applicationContext,amount)
                }
            }
        }, { error.postValue(it) })
    }

    override fun setError(throwable: Throwable) {

    }


    override fun showProgress(show: Boolean, message: String) {

    }

    override fun onProgressUpdate(): LiveData<Pair<Boolean, String>> {

        return progressDialog
    }

    override fun onError(): LiveData<Throwable?> {
        return error

    }


    @Throws(NoSuchAlgorithmException::class)
    fun creditWallet(context: Context,amount: Int) {

        Log.d("okh", "" + amount.toString())
        val sharedPref_password = SecureStorage.retrieve("password","")
        val sharedPref_pin = SecureStorage.retrieve("pin","")
        val sharedPref_ProductCode = SecureStorage.retrieve("productCode", "")
        SecureStorage.retrieve("type", "")
        val sharedPref_VendorBankCode = SecureStorage.retrieve("vendorBankCode", "")
        val sharedPref_Wallet = SecureStorage.retrieve("wallet","")
        val sharedPref_Username = SecureStorage.retrieve("username","")
        SecureStorage.retrieve("phone","")

        Log.d("okh", " settocredit" + sharedPref_VendorBankCode )

        val appKey = StringUtils.getClientRef(applicationContext, "")

        // The amount is widened to Long here only for the PFM journal; the request amount is
        // passed separately to WithdrawalDetails as an Int.
        var transactionModel = TransactionModel("","","","","","","",
                amount.toLong(),0, Host.TransactionType.CASH_OUT,"",
                equals(""),
                "","","","","","")
        var journal = PfmJournalGenerator(transactionModel,null,false,amount.toString(),null).generateJournal("Withdrawal")
        var state = PfmStateGenerator(context).generateState()

        // Pfm bundles the device state with the withdrawal journal and travels inside
        // WithdrawalDetails.
        var pfm = Pfm(state,journal)

        withdrawalDetails = WithdrawalDetails(sharedPref_Wallet,sharedPref_Username,
            sharedPref_password,sharedPref_pin,"default",amount,"",sharedPref_VendorBankCode,
            "ANDROIDPOS","card",sharedPref_ProductCode,pfm)
        // The payload is turned into JSON, then Base64, then URL-encoded as UTF-8; the signature
        // below hashes this encoded form, while the request itself carries withdrawalDetails as an
        // object.
        val json = Gson().toJson(withdrawalDetails)
        val base64 = String(Base64.encodeBase64(json.toByteArray()))
        var encodedString: String? = null
        try {
            encodedString = URLEncoder.encode(base64, "UTF-8")

        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        // Request signature: client reference + signing key + URL-encoded Base64 payload
        val sign = sha512Hex(appKey + "SIGNING_KEY_PLACEHOLDER" + encodedString)
        val apiService = TransferServices().TransferService()
        // enqueue sends the request asynchronously, and on Android Retrofit delivers onResponse
        // and onFailure on the main thread.
        apiService.withdraw(withdrawalDetails!!, "application/json", sign,appKey).enqueue(object :
            Callback<WithdrawalWalletCreditModel> {
            override fun onResponse(call: Call<WithdrawalWalletCreditModel>, response: Response<WithdrawalWalletCreditModel>) {
                Log.d("okh", "result " + response.body())

                // A null body, as with a non-2xx HTTP status, fails this check and falls to the
                // unsuccessful branch; only status 1 counts as success.
                if (response.body()?.status == 1) {

                    val beneficiary = Beneficiary(" "," ","Transfer")
                    // Integer division by 100 drops the remainder: an amount of 12345 yields 123
                    // for both the result and currentAmount.
                    val result = ServiceResult.Data(beneficiary,amount / 100)

                    // The outcome is recorded under the current* keys before the result screen is
                    // launched.
                    SecureStorage.store("currentservice","Withdrawal")
                    SecureStorage.store("currentAmount",amount/100)
                    SecureStorage.store("currentReason","Withdrawal Successful")
                    SecureStorage.store("currentPhone","0")

                    val verificationIntent = Intent(applicationContext, ResultVasActivity::class.java)
                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
                    // non-Activity context; without it startActivity throws.
                    verificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // The cast selects the Serializable putExtra overload.
                    verificationIntent.putExtra("serviceresult",result as Serializable)
                    applicationContext.startActivity(verificationIntent)


                } else {

                    val beneficiary = Beneficiary(" "," ","Transfer")
                    val result = ServiceResult.Data(beneficiary,amount / 100)

                    SecureStorage.store("currentservice","Withdrawal")
                    SecureStorage.store("currentAmount",amount/100)
                    SecureStorage.store("currentReason","Withdrawal Unsuccessful")
                    SecureStorage.store("currentPhone","0")

                    val verificationIntent = Intent(context, ResultVasActivity::class.java)
                    verificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    verificationIntent.putExtra("transaction"," ")
                    verificationIntent.putExtra("serviceresult",result as Serializable)
                    applicationContext.startActivity(verificationIntent)

                }
            }

            // Reached for transport or response-parsing failures, not for HTTP error statuses;
            // here the divided amount also goes into the Beneficiary's second field.
            override fun onFailure(call: Call<WithdrawalWalletCreditModel>, t: Throwable) {
                val beneficiary = Beneficiary(" ",(amount / 100).toString(), "Withdrawal")
                val result = ServiceResult.Data(beneficiary,(amount / 100))

                SecureStorage.store("currentservice","Withdrawal")
                SecureStorage.store("currentAmount",(amount/100))
                SecureStorage.store("currentReason","Withdrawal Unsuccessful")
                SecureStorage.store("currentPhone","0")
                val verificationIntent = Intent(context, ResultVasActivity::class.java)
                verificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                verificationIntent.putExtra("transaction"," ")
                verificationIntent.putExtra("serviceresult",result as Serializable)
                context.startActivity(verificationIntent)
            }
        })


    }
}
