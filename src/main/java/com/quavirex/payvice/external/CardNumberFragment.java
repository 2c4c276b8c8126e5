/*
 * Fragment that takes a card number, prefilled from the "card_number" argument. On each change it
 * reformats the text with CreditCardUtils.handleCardNumber, writes it back, keeps the cursor in a
 * sensible place, reports the text through onEdit and signals onComplete once enough digits are
 * present. The digit target depends on whether the number starts with 5061.
 */
package com.quavirex.payvice.external;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.quavirex.payvice.R;

/**
 * Fragment that shows accepts card number. Gives various callbacks to caller.
 */

public class CardNumberFragment extends CreditCardFragment {

    EditText mCardNumberView;

    /**
     * Creates the view
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.lyt_card_number, container, false);

        mCardNumberView = (EditText) rootView.findViewById(R.id.card_number_field);
        // Caps the formatted text, separators included, at 23 characters.
        mCardNumberView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(23)});
        mCardNumberView.addTextChangedListener(this);

        String cardNumber = "";

        if (getArguments() != null) {
            if (getArguments().containsKey("card_number"))
                cardNumber = getArguments().getString("card_number");
        }

        if (cardNumber == null)
            cardNumber = "";

        mCardNumberView.setText(cardNumber);

        return rootView;
    }

    /**
     * a callback method after editing.
     */
    @Override
    public void afterTextChanged(Editable s) {

        // Cursor and raw length are captured before the reformatted text replaces them, so the
        // cursor can be put back afterwards.
        int cursorPosition = mCardNumberView.getSelectionEnd();

        int textRawLength = mCardNumberView.getText().length();

        String cardNumber = com.cooltechworks.creditcarddesign.CreditCardUtils.handleCardNumber(s.toString());


        int slength = cardNumber.length();

        // The listener is removed around setText because setText would otherwise call
        // afterTextChanged again and loop.
        mCardNumberView.removeTextChangedListener(this);
        mCardNumberView.setText(cardNumber);

        // Verve cards (5061 prefix) allow up to 19 digits, others 16
        if (cardNumber.length() > 5 && cardNumber.substring(0,5).trim().equals("5061")){
            System.out.println(true);
            // trim makes this match only when the fifth character is blank. For example, "5061
            // 2345" has first five characters "5061 ", which trims to "5061", while "50612345"
            // gives "50612" and does not match.
            mCardNumberView.setSelection(cardNumber.length() > 23 ? 23 : cardNumber.length());
        }
        else{
            mCardNumberView.setSelection(cardNumber.length() > 19 ? 19 : cardNumber.length());
        }
        // The listener is re-attached only after the text and selection are final, so later user
        // edits are seen again.
        mCardNumberView.addTextChangedListener(this);

        // When formatting did not lengthen the text, the user's earlier cursor is restored if it
        // still lies inside the new text. Otherwise the cursor stays where it was placed above.
        if (slength <= textRawLength) {
            if (cursorPosition < slength)
                mCardNumberView.setSelection(cursorPosition);
        }


        onEdit(cardNumber);

        if (cardNumber.length() > 5 && cardNumber.substring(0,5).trim().equals("5061")){
            System.out.println(true);
            // Digits are counted with spaces removed: 19 for numbers with the 5061 prefix and 16
            // for all others. onComplete fires at exactly that count.
            if (cardNumber.replace(" ", "").length() == 19) {
                onComplete();
            }
        }
        else{
            if (cardNumber.replace(" ", "").length() == 16) {
                onComplete();
            }
        }

    }

    /**
     * focusses text entry
     */
    @Override
    public void focus() {

        // The field is created in onCreateView, so the isAdded check avoids touching it before the
        // fragment is attached.
        if (isAdded())
            mCardNumberView.selectAll();
    }

}
