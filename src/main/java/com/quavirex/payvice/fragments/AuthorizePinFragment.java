/*
 * Shows a PIN field and, when the button is pressed, passes a four-character PIN to the host
 * activity through OnFragmentInteractionListener. onAttach refuses a host that does not implement
 * the listener, and onDetach drops the reference.
 */
package com.quavirex.payvice.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quavirex.payvice.R;

/** Asks for the agent's 4-digit PIN and hands it to the host activity. */
public class AuthorizePinFragment extends Fragment {

    private OnFragmentInteractionListener mListener;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_authorize_pin, container, false);
        final EditText pinEdit = v.findViewById(R.id.authorize_pin_edit);
        v.findViewById(R.id.authorize_pin_button).setOnClickListener(view -> {
            String pin = pinEdit.getText().toString().trim();
            // Only the trimmed length is checked. Anything other than four characters gets an
            // error on the field and the host is not called.
            if (pin.length() != 4) {
                pinEdit.setError("Enter your 4-digit PIN");
                return;
            }
            mListener.onAuthorizePinFragmentInteraction(pin);
        });
        return v;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throwing here makes the fragment fail as soon as it is attached to the wrong host,
        // rather than at the first button press.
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
        void onAuthorizePinFragmentInteraction(String pin);
    }
}
