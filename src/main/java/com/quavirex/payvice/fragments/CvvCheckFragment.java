/*
 * Asks for a card's CVV and PIN before the card is charged and passes both, with the card, to the
 * host activity. The card comes in through newInstance arguments and is read in onCreate, before
 * the view uses it. A host that does not implement OnFragmentInteractionListener is refused in
 * onAttach.
 */
package com.quavirex.payvice.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quavirex.payvice.R;
import com.quavirex.payvice.data.source.local.entitiy.Card;

/**
 * Confirms the card to charge: the CVV typed must be the card's, then the card PIN goes to the
 * host with the card.
 */
public class CvvCheckFragment extends Fragment {
    private static final String ARG_CARD = "card";

    private Card card;
    private OnFragmentInteractionListener mListener;

    /**
     * Stores the card as a Serializable argument, so it is restored along with the fragment.
     */
    public static CvvCheckFragment newInstance(Card card) {
        CvvCheckFragment fragment = new CvvCheckFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CARD, card);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws if the fragment was created without newInstance.
        card = (Card) requireArguments().getSerializable(ARG_CARD);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_cvv_check, container, false);
        ((TextView) v.findViewById(R.id.cvv_card_pan)).setText(card.getMaskedPan());
        ((TextView) v.findViewById(R.id.cvv_card_holder)).setText(card.cardHolder);
        final EditText cvvEdit = v.findViewById(R.id.cvv_edit);
        final EditText pinEdit = v.findViewById(R.id.cvv_pin_edit);
        v.findViewById(R.id.cvv_proceed_button).setOnClickListener(view -> {
            String cvv = cvvEdit.getText().toString().trim();
            String pin = pinEdit.getText().toString().trim();
            // The CVV must have three characters. It must also equal the card's stored CVV when
            // the card has one; when the card holds none, the length is the only check.
            if (cvv.length() != 3 || (card.getCvv() != null && !card.getCvv().equals(cvv))) {
                cvvEdit.setError("Wrong CVV");
                return;
            }
            // Checked only after the CVV passes, so at most one field shows an error at a time.
            if (pin.length() != 4) {
                pinEdit.setError("Enter the card PIN");
                return;
            }
            // The typed CVV is written onto the card object before it is handed to the host.
            card.CVV = cvv;
            mListener.onCardPinInteraction(card, pin);
        });
        return v;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Fails at attach time so that mListener is set whenever the proceed button can be
        // pressed.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onCardPinInteraction(Card card, String pin);
    }
}
