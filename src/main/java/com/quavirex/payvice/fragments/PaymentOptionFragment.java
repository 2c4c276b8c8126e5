/*
 * Builds the pay-or-fund confirmation screen from arguments set by the getInstance factories,
 * which all go through the private overload. onCreateView fills in the amount, fee, beneficiary
 * and stored balance, and disables the payment options the mode does not allow. After a
 * confirmation dialog, it passes the chosen PaymentOption to the host. The host must implement
 * OnFragmentInteractionListener, and the reference is held only while the fragment is attached.
 */
package com.quavirex.payvice.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.quavirex.payvice.R;
import com.quavirex.payvice.data.source.local.entitiy.Beneficiary;
import com.quavirex.payvice.util.Helper;
import com.quavirex.payvice.util.PaymentOption;

/**
 * In-flow twin of PaymentOptionActivity: shows the amount, beneficiary, fee and wallet balance and
 * lets the agent pay with the wallet, a linked card or a debit card. FUND mode takes no wallet,
 * REPEAT mode no card.
 */
public class PaymentOptionFragment extends Fragment {
    /**
     * Bundle keys shared by the factories and onCreateView.
     */
    private static final String ARG_BENEFICIARY = "beneficiary";
    private static final String ARG_AMOUNT = "amount";
    private static final String ARG_FEE = "fee";
    private static final String ARG_MODE = "mode";

    private OnFragmentInteractionListener mListener;

    /**
     * Default entry point, which always uses PAY mode and keeps the amount as a double.
     */
    public static PaymentOptionFragment getInstance(Beneficiary beneficiary, double amount, int fee) {
        return getInstance(beneficiary, amount, fee, PaymentOption.Mode.PAY);
    }

    public static PaymentOptionFragment getInstance(Beneficiary beneficiary, int amount, int fee, PaymentOption.Mode mode) {
        // The cast makes the call resolve to the private double overload. Without it, this int
        // overload would call itself.
        return getInstance(beneficiary, (double) amount, fee, mode);
    }

    /**
     * Every factory ends here. The mode is stored as a Serializable and read back with a cast in
     * onCreateView.
     */
    private static PaymentOptionFragment getInstance(Beneficiary beneficiary, double amount, int fee, PaymentOption.Mode mode) {
        PaymentOptionFragment fragment = new PaymentOptionFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_BENEFICIARY, beneficiary);
        args.putDouble(ARG_AMOUNT, amount);
        args.putInt(ARG_FEE, fee);
        args.putSerializable(ARG_MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_payment_option, container, false);
        Bundle args = requireArguments();
        Beneficiary beneficiary = (Beneficiary) args.getSerializable(ARG_BENEFICIARY);
        double amount = args.getDouble(ARG_AMOUNT);
        int fee = args.getInt(ARG_FEE);
        PaymentOption.Mode mode = (PaymentOption.Mode) args.getSerializable(ARG_MODE);
        // Only FUND reads "Fund"; PAY, REPEAT and a missing mode all read "Pay". The word is used
        // in both the heading and the button.
        String modeText = mode == PaymentOption.Mode.FUND ? "Fund" : "Pay";

        ((TextView) v.findViewById(R.id.option_balance_text)).setText(Helper.getPreference(requireContext(), Helper.BALANCE, ""));
        ((TextView) v.findViewById(R.id.option_amount_text)).setText("₦ " + Helper.getFormattedAmount(String.valueOf(amount)).replace("N ", ""));
        ((TextView) v.findViewById(R.id.option_beneficiary_text)).setText(beneficiary == null ? "" : beneficiary.getDisplayInfo());
        ((TextView) v.findViewById(R.id.option_fee_text)).setText("₦ " + fee);
        ((TextView) v.findViewById(R.id.option_mode_text)).setText(modeText + " With");

        RadioButton wallet = v.findViewById(R.id.option_wallet);
        RadioButton linkedCard = v.findViewById(R.id.option_linked_card);
        RadioButton debitCard = v.findViewById(R.id.option_debit_card);
        // In FUND mode the wallet cannot be chosen, and in REPEAT mode neither card option can be.
        // PAY leaves all three enabled.
        if (mode == PaymentOption.Mode.FUND) wallet.setEnabled(false);
        if (mode == PaymentOption.Mode.REPEAT) {
            linkedCard.setEnabled(false);
            debitCard.setEnabled(false);
        }

        final RadioGroup options = v.findViewById(R.id.option_group);
        Button proceed = v.findViewById(R.id.option_proceed_button);
        // The button shows the total, amount plus fee. For an amount of 1500.0 and a fee of 100,
        // the string "1600.0" is formatted, any "N " the formatter adds is removed, and the ₦ sign
        // goes in front.
        proceed.setText(String.format("%s ₦ %s", modeText, Helper.getFormattedAmount(String.valueOf(amount + fee)).replace("N ", "")));
        proceed.setOnClickListener(view -> {
            int checked = options.getCheckedRadioButtonId();
            // An id of -1 means no option is checked yet, so the user is asked to pick one and
            // nothing else happens.
            if (checked == -1) {
                Helper.showSnackBar(view, "Please select a payment method");
                return;
            }
            // Any checked id other than wallet or linked card maps to DEBIT_CARD.
            PaymentOption option = checked == R.id.option_wallet ? PaymentOption.WALLET
                    : checked == R.id.option_linked_card ? PaymentOption.LINKED_CARD : PaymentOption.DEBIT_CARD;
            // The host is told only when OK is pressed; No just closes the dialog.
            new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.app_name)
                    .setMessage("Proceed with payment?")
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> mListener.onPaymentOptionFragmentInteraction(option))
                    .show();
        });
        return v;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Fails at attach time so a wrong host is caught before any button is pressed.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment does not hold the activity after it is detached.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onPaymentOptionFragmentInteraction(PaymentOption option);
    }
}
