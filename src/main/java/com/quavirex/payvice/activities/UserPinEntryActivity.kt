/*
 * Collects a PIN split across four linked input fields and returns it to the calling activity as a
 * result. Focus steps forward and back through the fields, and completing the last one triggers
 * the proceed button. That button requires all four fields to be non-empty, joins them, passes the
 * string through Helper.preparePin and finishes with RESULT_OK under PIN_RESPONSE_DATA. Cancel
 * from the menu finishes without calling setResult.
 */
package com.quavirex.payvice.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.google.android.material.snackbar.Snackbar
import com.quavirex.payvice.R
import com.quavirex.payvice.util.Helper
import kotlinx.android.synthetic.main.activity_user_pin_entry.*

class UserPinEntryActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_pin_entry)
        initializeView()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.default_activity_menu, menu)

        // Hides the print entry of the shared menu on this screen.
        menu.findItem(R.id.action_print2).isVisible = false

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_cancel) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun initializeView() {
        // Forward links run pinEdit to pinEdit4 and backward links run the other way, so focus can
        // move in both directions between the fields.
        pinEdit.nextFocusable = pinEdit2
        pinEdit2.nextFocusable = pinEdit3
        pinEdit2.previousFocusable = pinEdit
        pinEdit3.nextFocusable = pinEdit4
        pinEdit3.previousFocusable = pinEdit2
        pinEdit4.previousFocusable = pinEdit3

        // Submits through the button's click listener, so the emptiness check still runs.
        pinEdit4.action = {
            proceedBtn.performClick()
        }

        proceedBtn.setOnClickListener {
            // Any single empty field rejects the whole PIN and returns focus to the first field.
            if (!pinEdit?.text?.toString()?.isNotEmpty()!!  || !pinEdit2?.text?.toString()?.isNotEmpty()!!|| !pinEdit3?.text?.toString()?.isNotEmpty()!! || !pinEdit4?.text?.toString()?.isNotEmpty()!!) {
                Snackbar.make(pinEdit,"Invalid Pin",Snackbar.LENGTH_SHORT).show()
                pinEdit.requestFocus()
            } else {

                val pin  = extractPin()

                onButtonPressed(pin)
            }
        }
        Helper.showSoftKeyboard(this)
    }

    private fun onButtonPressed(pin: String) {
            // Return the prepared pin to the calling activity
        val transformedPin = Helper.preparePin(pin)
        val intent = Intent()
        intent.putExtra(PIN_RESPONSE_DATA, transformedPin)
        setResult(Activity.RESULT_OK, intent)
        finish()

    }

    private fun extractPin(): String {
        // Joins the fields in order, so "1", "2", "3" and "4" give "1234".
        return String.format("%s%s%s%s", pinEdit.text.toString(), pinEdit2.text.toString(), pinEdit3.text.toString(), pinEdit4.text.toString());
    }

    companion object {

        /**
         * Callers read the prepared PIN from the result Intent under this key.
         */
        const val PIN_RESPONSE_DATA = "pin_data"

        const val PIN_REQUEST_CODE = 1009

        const val RENEW_PIN_REQUEST_CODE = 2009
    }
}
