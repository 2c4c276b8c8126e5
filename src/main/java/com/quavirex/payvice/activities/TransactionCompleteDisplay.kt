/*
 * Looks up the stored TransactionResult by RRN and, once the row is available, shows its state,
 * reason and amount. The same data is packed into a ReceiptModel, which is passed on to
 * PrintActivity when the print flag is set.
 */
package com.quavirex.payvice.activities

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.quavirex.payvice.App
import com.quavirex.payvice.R
import com.quavirex.payvice.models.ReceiptModel
import com.quavirex.payvice.util.TimeUtils
import com.quavirex.poslib.deviceinterface.DeviceState
import com.quavirex.poslib.host.entities.TransactionResult
import java.math.BigDecimal

/**
 * Shows a finished card transaction, found by its RRN (extras "state", "rrn"); with "print" it
 * opens the receipt in PrintActivity.
 */
class TransactionCompleteDisplay : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_print)
        val state = intent.getSerializableExtra("state") as DeviceState?
        val rrn = intent.getStringExtra("rrn") ?: ""
        (application as App).posLibDatabase.transactionResultDao.get(rrn).observe(this, Observer<TransactionResult> { result ->
            if (result == null) return@Observer
            // The amount is in minor units, so BigDecimal.valueOf(150000, 2) gives 1500.00. A
            // missing state extra is written as "null".
            val receipt = ReceiptModel(TimeUtils.convertLongToString(result.longDateTime), "PURCHASE", "$state",
                    hashMapOf("RRN" to result.RRN, "PAN" to result.PAN, "STAN" to result.STAN, "Auth ID" to result.authID),
                    BigDecimal.valueOf(result.amount, 2).toString(), result.transactionStatusReason)
            findViewById<TextView>(R.id.receipt).text = "$state\n${result.transactionStatusReason}\nN${receipt.amount}"
            if (intent.getBooleanExtra("print", false)) {
                startActivity(Intent(this, PrintActivity::class.java)
                        .putExtra("print_map", receipt).putExtra("vas_type", PrintActivity.VasType.PURCHASE))
            }
        })
    }
}
