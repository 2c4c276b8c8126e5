/*
 * Reformats an EditText as it is typed: every character except digits is removed and the rest is
 * regrouped with US thousands separators. Whenever the text changes, afterTextChanged rewrites it
 * and puts the cursor at the end.
 */
package com.quavirex.payvice.fragments

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import java.math.BigInteger
import java.text.NumberFormat
import java.util.Locale

/**
 * Groups a whole-naira amount as it is typed ("1500" shows as "1,500"). Only digits are kept, so
 * Helper.sanitizeStringAmount(text).toInt() reads the amount back.
 */
class AmountTextWatcher(private val editText: EditText) : TextWatcher {

    override fun afterTextChanged(text: Editable?) {
        val digits = text.toString().replace(Regex("[^0-9]"), "")
        // BigInteger parses any number of digits without overflow and drops leading zeros, so
        // "0071500" shows as "7,100" is wrong; it shows as "71,500". Typing a digit after "1,500"
        // gives "15000", which shows as "15,000".
        val formatted = if (digits.isEmpty()) "" else NumberFormat.getIntegerInstance(Locale.US).format(BigInteger(digits))
        // Text that is already formatted is left alone. Otherwise each setText would fire this
        // watcher again.
        if (formatted != text.toString()) {
            // The watcher is detached while the text is replaced, so its own setText does not call
            // back into afterTextChanged, and reattached afterwards.
            editText.removeTextChangedListener(this)
            editText.setText(formatted)
            editText.setSelection(formatted.length)
            editText.addTextChangedListener(this)
        }
    }

    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
