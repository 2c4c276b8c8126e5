/*
 * Dialog that asks for a card PIN and publishes each valid entry on the read-only LiveData pin;
 * observers pick it up from there. Anything but exactly four digits gets an error on the field
 * instead.
 */
package com.quavirex.payvice.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.quavirex.payvice.R

/** Asks for the chosen card's 4-digit PIN and posts it on [pin]; a shorter one is refused. */
class CardPinEntryFragment : DialogFragment() {

    /**
     * Only this fragment can set the value; callers see the read-only view below.
     */
    private val pinData = MutableLiveData<String>()

    val pin: LiveData<String>
        get() = pinData

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // dialog is null when the fragment is shown embedded rather than as a dialog, and then no
        // title is set.
        dialog?.setTitle(R.string.card_pin_title)
        val view = inflater.inflate(R.layout.fragment_card_pin_entry, container, false)
        val pinEdit = view.findViewById<EditText>(R.id.cardPinEdit)
        view.findViewById<View>(R.id.cardPinOk).setOnClickListener {
            val text = pinEdit.text.toString()
            // The value is set on the main thread from the click handler, and each valid press
            // sets it again. An observer added later still receives the last PIN.
            if (text.matches(Regex("\\d{4}"))) pinData.value = text
            else pinEdit.error = getString(R.string.card_pin_invalid)
        }
        return view
    }
}
