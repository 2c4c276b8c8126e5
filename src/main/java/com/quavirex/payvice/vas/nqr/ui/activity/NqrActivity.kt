/*
 * Hosts the NQR flow. It sets up a toolbar with an up arrow, shows the scan and validation screen
 * first, and keeps one activity-scoped NQRViewModel that its fragments also reach. When a PIN is
 * entered, it is prepared, stored on that view model and handed to the current pinExtractor.
 */
package com.quavirex.payvice.vas.nqr.ui.activity

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import com.quavirex.payvice.R
import com.quavirex.payvice.activities.DefaultVasActivity
import com.quavirex.payvice.util.Helper
import com.quavirex.payvice.vas.nqr.ui.fragment.PinExtractor
import com.quavirex.payvice.vas.nqr.ui.fragment.ScanAndValidationFragment
import com.quavirex.payvice.vas.nqr.viewmodel.NQRViewModel

class NqrActivity : DefaultVasActivity() {

    /**
     * pinExtractor is lateinit, so it must be assigned before a PIN arrives or this call throws.
     * The view model keeps the prepared value for later steps.
     */
    override fun onAuthorizePinFragmentInteraction(pin: String?) {
        viewModel.pin = Helper.preparePin(pin)
        pinExtractor.exchangePin(viewModel.pin)

    }

    /**
     * Scoped to this activity, so fragments that ask with requireActivity() get this same instance
     * and its stored pin.
     */
    private val viewModel: NQRViewModel by lazy {
        ViewModelProviders.of(this).get(NQRViewModel::class.java)
    }

    lateinit var pinExtractor: PinExtractor


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nqr)
        setSupportActionBar(findViewById<Toolbar>(R.id.nqrtoolbar))
        findViewById<Toolbar>(R.id.nqrtoolbar).title = "Payvice"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        loadFragment(ScanAndValidationFragment())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
        }
        // Up closes the activity, and the superclass result is still returned rather than true.
        return super.onOptionsItemSelected(item)
    }

}
