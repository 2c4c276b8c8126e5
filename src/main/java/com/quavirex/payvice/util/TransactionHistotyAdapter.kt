/*
 * Adapts a list of Transactions records into rows of a RecyclerView, rebuilding a
 * WalletHistotyAdapter.History from each record every time a row is bound. onBindViewHolder passes
 * the position to processRecord, which normalises nulls and blanks and formats amounts.
 * HistoryViewHolder.bind then fills the row's text views through the companion helpers, picks a
 * biller logo and a status arrow, and opens the detail screen on tap. addAll appends to
 * historyList by casting it to MutableList, so the list handed to the constructor must be mutable
 * at runtime.
 */
package com.quavirex.payvice.util

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.quavirex.payvice.R
import com.quavirex.payvice.account.history.model.Transactions
import com.quavirex.payvice.activities.TransactionHistoryDetailActivity_D
import com.quavirex.payvice.models.UserTransactions
import com.makeramen.roundedimageview.RoundedImageView

/**
 * historyList is read by index on every bind, and context is used both to inflate rows and to
 * start the detail activity.
 */
class TransactionHistotyAdapter(var context: Context, var historyList: List<Transactions>) : RecyclerView.Adapter<TransactionHistotyAdapter.HistoryViewHolder>() {
    var userTransactions: UserTransactions? = null
    var isTransactionctivity = false
    var beneficiaryText = "Beneficiary"

    /**
     * No result is cached, so every call builds a new History. Null fields are given fallback
     * values: a null reference becomes "" and a null wallet becomes "0.00".
     */
    fun processRecord(position: Int): WalletHistotyAdapter.History {
        val actualTransaction = historyList[position]

        Log.i("RetrofitTransactionddd", "Size...." + actualTransaction)
        var history = WalletHistotyAdapter.History()
        history.transactionType = if (actualTransaction.category == "") "" else actualTransaction.category

        // When the name is present, the NIP rule in returnPossibleProduct chooses the title. When
        // it is blank, the raw product is used.
        if (actualTransaction.name != null && !actualTransaction.name.isNullOrBlank()) {
            var possibleProduct = returnPossibleProduct(actualTransaction)
            history.product = possibleProduct
        } else {
            history.product = actualTransaction.product

        }
        //get transaction status
        if (!actualTransaction.status.isNullOrBlank()) {
        }
        history.status = actualTransaction.status

        history.type = ""
        if (actualTransaction.reference != null) {
            history.transactionReference = actualTransaction.reference
        } else {
            history.transactionReference = ""

        }
        // Both the amount and the commission go through the same display formatter, so their
        // format matches.
        history.amount = WalletHistotyAdapter.returnAmountToDisplay(actualTransaction.nairaAmount)
        history.commisionEarned = (WalletHistotyAdapter.returnAmountToDisplay(actualTransaction.commission))
        // This wallet value is what setBeneficiary shows for Commission and Deposit rows.
        history.wallet_Id = (if (actualTransaction.wallet != null) actualTransaction.wallet else "0.00")
        history.balanceAfter = ("")
        // The trim drops every char up to ' ', so a category made only of spaces or control
        // characters is stored as a single space.
        history.category = (if ("" == actualTransaction.category.trim { it <= ' ' }) " " else actualTransaction.category)
        history.transDescription = (actualTransaction.response.message)
        history.billerName = (actualTransaction.VASBillerName)
        // The customer account takes precedence over the phone number, which is used only when the
        // account is null.
        history.beneficiary = (if (actualTransaction.VASCustomerAccount != null) actualTransaction.VASCustomerAccount else actualTransaction
                .VASCustomerPhone)
        history.originalTransRef = (actualTransaction.response.reference)
        history.originalTransAmt = ("")
        history.originalTransCat = ("")
        history.originalTransType = ("")
        history.originalTransProduct = ("")
        history.originalTransDesc = ("")
        history.token = (actualTransaction.token)
        history.date = (actualTransaction.date)
        return history
    }

    // NIP transfers show the product; everything else shows the name, or the biller if there is none
    private fun returnPossibleProduct(actualTransaction: Transactions): String {
        // The comparison ignores case. For example, VASBillerName "NIP" returns the product, while
        // "MTN" with name "Airtime" returns "Airtime".
        when (actualTransaction.VASBillerName.toLowerCase()) {
            "nip" -> return actualTransaction.product
            else -> return actualTransaction.name ?: actualTransaction.VASBillerName
        }
    }

    init {
        Log.i("AdaptTrans", "HistoryAdapter_D: Before $isTransactionctivity HistoryAdapter_D: After $isTransactionctivity")
    }

    override fun getItemCount(): Int {
        return historyList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        val view = LayoutInflater.from(context).inflate(R.layout.new_history_item_r, parent, false)
        return HistoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {

        // The record is remapped on every bind, including the rebinds that happen as recycled rows
        // scroll back into view.
        var history =  processRecord(position)
        holder.bind(context, history)
    }

    private fun shouldArrowBeRed() {
    }

    inner class HistoryViewHolder(var contentView: View) : RecyclerView.ViewHolder(contentView) {
        var tranTypeTitleView: TextView = contentView.findViewById(R.id.history_tran_type_title)
        var statusIndecator: ImageView = contentView.findViewById(R.id.statusIndecator)
        var amountView: TextView = contentView.findViewById(R.id.history_amount_textview)
        var beneficiaryType: TextView = contentView.findViewById(R.id.history_title)
        var beneficiaryView: TextView = contentView.findViewById(R.id.history_beneficiary_textview)
        var balanceBefore: TextView? = null
        var dateView: TextView = contentView.findViewById(R.id.history_date_textview)
        var productView: TextView? = null
        var referenceView: TextView? = null
        var productLogo: RoundedImageView = contentView.findViewById(R.id.productLogo)
        var repayView: View? = null
        var layout_background: LinearLayout? = null
        /**
         * Every view is set on each call, because the holder is recycled and would otherwise keep
         * the previous row's content.
         */
        fun bind(context: Context, history: WalletHistotyAdapter.History) {

            tranTypeTitleView.text = history.product.toUpperCase()
            beneficiaryView.text = (setBeneficiary(history.category, history.beneficiary, history.wallet_Id))
            beneficiaryType.text = (decideBeneficiary(history.product, history.category))
            amountView.text = history.amount.trim()
            dateView.text = history.date
            // billerNames and logos are parallel arrays of 18 entries each, so an index in one
            // must stay aligned with the same index in the other.
            val billerNames = arrayOf("mtn", "glo", "airtel", "gotv", "dstv", "starttimes", "9mobile", "smile", "ikedc", "ekedc", "lcc", "waec", "movies", "ibedc", "phed", "eedc", "aedc", "kedco")
            val logos = intArrayOf(R.drawable.mtn, R.drawable.glo, R.drawable.airtel, R.drawable.gotv, R.drawable.dstv, R.drawable.startime, R.drawable.etisalat, R.drawable.smile, R.drawable.ikedc, R.drawable.ekedc, R.drawable.lcc, R.drawable.waec, R.drawable.ic_genesis, R.drawable.ibedc, R.drawable.phdc, R.drawable.eedc, R.drawable.aedc, R.drawable.kedco)
            // The wallet icon is set first as the default, so a recycled row with no matching
            // biller does not keep an old logo.
            productLogo.setImageResource(R.drawable.ic_account_balance_wallet_white_24dp)

            val size = billerNames.size

            // The match is a lowercase substring test and the loop never breaks, so when several
            // names occur in billerName, the last match in array order wins.
            for (j in 0 until size) {
                if (history.billerName.toLowerCase().contains(billerNames[j])) {
                    productLogo.setImageResource(logos[j])
                }
            }

            // Any other status, such as "pending" or an empty string, gets the declined arrow.
            if (history.status.toLowerCase() == "successful") {
                statusIndecator.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_approved_arrow))
            } else {
                statusIndecator.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_declined_arrow))
            }
            contentView.setOnClickListener {
                val intent = Intent(context, TransactionHistoryDetailActivity_D::class.java)
                // putExtra needs History to be Serializable or Parcelable for this call to
                // compile.
                intent.putExtra("history", history)
                context.startActivity(intent)
            }
        }

        private fun colorView(layout: LinearLayout, textView: TextView, type: String) {
        }
    }

    fun addAll(list: List<Transactions>?) {
        // A null list adds nothing, but the adapter is still told to redraw every row.
        list?.let { (historyList as MutableList).addAll(it) }
        notifyDataSetChanged()
    }

    companion object {
        @JvmStatic
        fun decideBeneficiary(serviceType: String, category: String): String {
            var beneficiaryText: String? = null
            beneficiaryText = "Beneficiary"

            if ("Commission".toLowerCase() == serviceType.toLowerCase() || "Commission".toLowerCase() == category.toLowerCase() ||
                    "Deposit".toLowerCase() == category.toLowerCase()) {
                beneficiaryText = "Wallet"
            }
            return beneficiaryText
        }


        @JvmStatic
        fun setBeneficiary(category: String, beneficiary: String?, walletId: String): String {
            var beneficiaryText: String? = null
            if ("Commission".toLowerCase() == category.toLowerCase() || "Deposit".toLowerCase() == category.toLowerCase()) {
                beneficiaryText = walletId
            } else {
                // only the part before the first "|" is shown
                beneficiaryText = (beneficiary ?: "").toLowerCase().trim { it <= ' ' }.split("|")[0]
            }
            return beneficiaryText
        }
    }
}
