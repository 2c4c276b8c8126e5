/*
 * Hosts SelectCardFragment and returns the card the user picks to the caller as an activity
 * result. Callers start it for a result, and a chosen card comes back as RESULT_OK with the Card
 * under EXTRA_DATA. Cancelling through the menu finishes without setting a result.
 */
package com.quavirex.payvice.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import com.quavirex.payvice.R
import com.quavirex.payvice.data.source.local.entitiy.Card
import com.quavirex.payvice.fragments.SelectCardFragment

class SelectCardActivity : BaseActivity(), SelectCardFragment.OnFragmentInteractionListener {
    companion object {
        const val EXTRA_DATA = "card_data"
        /**
         * This is the request code callers pass to startActivityForResult, and they match it again
         * in onActivityResult.
         */
        const val REQUEST_CODE = 230
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_card)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.default_activity_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Finishing here sets no result, so the caller receives the default canceled result.
        if (item.itemId == R.id.action_cancel) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * The fragment calls this method when a card is chosen, and the result must be set before
     * finish so the caller receives it.
     */
    override fun onLinkedFragmentInteraction(card: Card) {
        val returnIntent = Intent()
        returnIntent.putExtra(EXTRA_DATA, card)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }
}
