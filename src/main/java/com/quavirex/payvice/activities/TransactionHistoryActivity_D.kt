/*
 * Shows a history menu whose two cards each open HistoryOfTransactions with an "extra__" string
 * naming which transactions to list, using one shared Intent.
 */
package com.quavirex.payvice.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import com.quavirex.payvice.R

class TransactionHistoryActivity_D : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transaction_history__d)

        val toolbar: Toolbar = findViewById(R.id.wp7progressBar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        title = "History"


        // Both click handlers reuse this Intent, and putExtra with the same key replaces the
        // earlier value, so each launch carries only the tapped card's label.
        var Intent = Intent(this, HistoryOfTransactions::class.java)

        findViewById<CardView>(R.id.transactionCD).setOnClickListener {
            var str = "all transactions"
            Intent.putExtra("extra__", str)
            startActivity(Intent)
        }

        findViewById<CardView>(R.id.walletCD).setOnClickListener {
            var str = "wallet transactions"
            Intent.putExtra("extra__", str)
           startActivity(Intent)
        }

    }

}
