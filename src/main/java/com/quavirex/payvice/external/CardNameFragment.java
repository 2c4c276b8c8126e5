/*
 * Fragment that shows an editable cardholder-name field, prefilled from the "card_holder_name"
 * argument. It reports each change through onEdit and calls onComplete when the text reaches a
 * fixed length.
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
 * Fragment that displays and accepts card name.
 */
public class CardNameFragment extends CreditCardFragment {

    private EditText mCardNameView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.lyt_card_holder_name, container, false);

        mCardNameView = (EditText) rootView.findViewById(R.id.card_name);
        // Attaching the listener before setText means a prefilled name is reported immediately as
        // an edit.
        mCardNameView.addTextChangedListener(this);

        String cardhHolderName = "";

        if (getArguments() != null) {
            if (getArguments().containsKey("card_holder_name"))
                cardhHolderName = getArguments().getString("card_holder_name");
        }

        // A key that maps to null yields null from getString, so the name falls back to an empty
        // string before setText.
        if (cardhHolderName == null)
            cardhHolderName = "";

        mCardNameView.setText(cardhHolderName);

        return rootView;
    }

    /**
     * after text changed
     *
     * @param s
     */
    @Override
    public void afterTextChanged(Editable s) {

        onEdit(s.toString());

        // Completion is tied to a length of exactly 16 characters, not to the content. Shorter or
        // longer names never reach onComplete from this check.
        if (s.length() == 16) {

            onComplete();
        }
    }

    /**
     * gives focus to the text
     */
    @Override
    public void focus() {
        // The field exists only after onCreateView, so the isAdded check skips selection for a
        // fragment not yet attached.
        if (isAdded())
            mCardNameView.selectAll();
    }
}
