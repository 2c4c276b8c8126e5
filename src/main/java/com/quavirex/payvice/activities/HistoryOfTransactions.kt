/*
 * Shows one of two transaction-history fragments in this activity, chosen by a string extra in the
 * launching intent. The extra is read lazily and matched against the companion constants' values,
 * which sets the toolbar title and loads the matching fragment. Both the Up button and back close
 * the activity.
 */
package com.quavirex.payvice.activities

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import com.quavirex.payvice.R
import com.quavirex.payvice.account.history.ui.TransactionHistoryFragment
import com.quavirex.payvice.fragments.WalletHistoryFragment

/**
 * Duty is to load the correct history page into view
 * depending on the history required. The history of
 * all transactions or the History of
 * Transactions from Wallet.
 */
class HistoryOfTransactions : BaseActivity() {

    /**
     * Read on first access, after the intent exists; null when the extra is absent.
     */
    val historyType by lazy {
        intent.getStringExtra(EXTRA)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history_of_transactions)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // A null or unmatched value loads no fragment and keeps the default title.
        when (historyType) {
            "all transactions" -> {
                title = "Transaction"
                loadFragment(TransactionHistoryFragment())
            }

            "wallet transactions" -> {
                title = "Wallet"
                loadFragment(WalletHistoryFragment())
            }
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Routes Up through the overridden back handling, so it also finishes.
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() = finish()

    companion object {
        // Intent key callers must use, with TRANSACTION_DETAILS or WALLET_TRANSACTION as the
        // value.
        const val EXTRA = "extra__"
        const val TRANSACTION_DETAILS = "all transactions"
        const val WALLET_TRANSACTION = "wallet transactions"
    }
}
