/*
 * Shows a past purchase from a WalletHistotyAdapter.History passed in through getInstance: its
 * product and beneficiary, and its amount in an editable field. The amount text goes to the host,
 * which must implement OnFragmentInteractionListener, once Helper.isValidAmountInput accepts it.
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
import com.quavirex.payvice.util.Helper;
import com.quavirex.payvice.util.WalletHistotyAdapter;

/** Shows a past purchase (product, beneficiary) with its amount, which may be changed, and hands the amount to the host. */
public class RepeatTransactionFragment extends Fragment {
    private static final String ARG_HISTORY = "history";

    private OnFragmentInteractionListener mListener;

    /**
     * The history entry travels as a Serializable argument and is read back in onCreateView with
     * requireArguments, which throws when the fragment was made without this factory.
     */
    public static RepeatTransactionFragment getInstance(WalletHistotyAdapter.History history) {
        RepeatTransactionFragment fragment = new RepeatTransactionFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_HISTORY, history);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_repeat_transaction, container, false);
        WalletHistotyAdapter.History history = (WalletHistotyAdapter.History) requireArguments().getSerializable(ARG_HISTORY);
        ((TextView) v.findViewById(R.id.repeat_product_text)).setText(history.product);
        ((TextView) v.findViewById(R.id.repeat_beneficiary_text)).setText(history.beneficiary);
        final EditText amountEdit = v.findViewById(R.id.repeat_amount_edit);
        // The field starts with the past amount as cleaned by Helper.sanitizeStringAmount, so the
        // user can repeat the purchase unchanged or edit it.
        amountEdit.setText(Helper.sanitizeStringAmount(history.amount));
        v.findViewById(R.id.repeat_proceed_button).setOnClickListener(view -> {
            // The host is called only when the helper accepts the field. It receives the field's
            // text as it stands, not a parsed number.
            if (Helper.isValidAmountInput(amountEdit)) {
                mListener.onFragmentInteraction(amountEdit.getText().toString());
            }
        });
        return v;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Fails at attach time, so mListener is set whenever the proceed button can be pressed.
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
        void onFragmentInteraction(String amountString);
    }
}
