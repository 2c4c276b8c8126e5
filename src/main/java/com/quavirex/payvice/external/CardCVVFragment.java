/*
 * Fragment that shows an editable CVV field, prefilled from its arguments, and reports each change
 * through onEdit and completion through onComplete, both from CreditCardFragment.
 */
package com.quavirex.payvice.external;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.quavirex.payvice.R;

/**
 * Represents a view that gets the users credit card CVV.
 */
public class CardCVVFragment extends CreditCardFragment  {

    private EditText mCardCVVView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.lyt_card_cvv, container, false);

        mCardCVVView = (EditText) rootView.findViewById(R.id.card_cvv);
        // The listener is attached before the prefill at setText, so a prefilled value is reported
        // at once through afterTextChanged.
        mCardCVVView.addTextChangedListener(this);

        String cvv = "";

        if (getArguments() != null) {
            if (getArguments().containsKey("card_cvv"))
                cvv = getArguments().getString("card_cvv");
        }

        // A key that exists but holds null still yields a null string. Falling back to an empty
        // string keeps setText from getting null.
        if (cvv == null)
            cvv = "";

        mCardCVVView.setText(cvv);

        return rootView;
    }

    /**
     * after text changed callback
     *
     * @param s
     */
    @Override
    public void afterTextChanged(Editable s) {
        onEdit(s.toString());

        // Completion fires only at exactly three characters. Text reaching length 3 triggers
        // onComplete, and it fires again each time the length returns to 3.
        if (s.length() == 3) {

            onComplete();
        }
    }

    /**
     * focuses the text
     */
    @Override
    public void focus() {

        // mCardCVVView is assigned only in onCreateView, so the isAdded check skips selection
        // before the view exists.
        if (isAdded())
            mCardCVVView.selectAll();
    }
}
