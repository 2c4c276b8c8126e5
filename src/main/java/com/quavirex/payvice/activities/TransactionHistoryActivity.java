/*
 * Shows the activity_transaction_history layout under a toolbar with an up arrow. It adds no
 * behavior beyond what BaseActivity provides.
 */
package com.quavirex.payvice.activities;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.quavirex.payvice.R;

public class TransactionHistoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_history);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

}
