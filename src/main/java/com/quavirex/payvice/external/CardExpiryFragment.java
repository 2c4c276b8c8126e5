/*
 * Card-expiry entry page that reformats whatever is typed into MM/YY. afterTextChanged strips
 * non-digits, keeps at most four, and inserts a slash after the second digit. It rewrites the
 * field only when that result differs from what was typed. Every edit is reported through onEdit,
 * and onComplete fires once four digits are present.
 */
package com.quavirex.payvice.external;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.quavirex.payvice.R;

/** Card expiry page: the digits typed are shown as MM/YY. */
public class CardExpiryFragment extends CreditCardFragment {

    private EditText mCardExpiryView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.lyt_card_expiry, container, false);
        mCardExpiryView = (EditText) rootView.findViewById(R.id.card_expiry);
        // The listener is attached before the prefill, so setting the text from the "card_expiry"
        // argument already runs afterTextChanged and reports it.
        mCardExpiryView.addTextChangedListener(this);
        String expiry = getArguments() == null ? null : getArguments().getString("card_expiry");
        mCardExpiryView.setText(expiry == null ? "" : expiry);
        return rootView;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // For example, typing "1a2345" leaves the digits "12345", which are cut to "1234" and
        // shown as "12/34", and the page completes. "123" shows "12/3", and "1" stays "1".
        String digits = s.toString().replaceAll("\\D", "");
        if (digits.length() > 4) digits = digits.substring(0, 4);
        String formatted = digits.length() > 2 ? digits.substring(0, 2) + "/" + digits.substring(2) : digits;
        if (!formatted.equals(s.toString())) {
            // The watcher is removed around setText so the rewrite does not call afterTextChanged
            // again for its own change. The cursor is then put at the end.
            mCardExpiryView.removeTextChangedListener(this);
            mCardExpiryView.setText(formatted);
            mCardExpiryView.setSelection(formatted.length());
            mCardExpiryView.addTextChangedListener(this);
        }
        onEdit(formatted);
        if (digits.length() == 4) onComplete();
    }

    @Override
    public void focus() {
        // The field exists only after onCreateView, so focus does nothing while the fragment is
        // not added.
        if (isAdded()) mCardExpiryView.selectAll();
    }
}
