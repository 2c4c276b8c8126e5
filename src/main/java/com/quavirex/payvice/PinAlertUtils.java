/*
 * Shows the PIN dialog and hands the PIN to the listener only when it has exactly four characters.
 * Until then the dialog stays open and marks the field with an error.
 */
package com.quavirex.payvice;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * Asks for the 4-digit transaction PIN in a dialog built on the given view (activity_enter_pin)
 * and hands the raw PIN to the listener; callers hash it themselves.
 */
public class PinAlertUtils {

    public interface PinEnteredListener {
        void onPinEntered(String pin);
    }

    public static void getPin(Activity activity, View view, final PinEnteredListener listener) {
        if (activity == null) return;
        // A view reused from an earlier dialog still has a parent, and Android will not add a view
        // that already has one.
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        final EditText pinEdit = view.findViewById(R.id.pinEntry);
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.enter_transaction_pin)
                .setView(view)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        // getButton gives a button only after show(), so the click handler is set afterwards.
        dialog.show();
        // Replacing the OK handler stops the dialog from closing on its own, so a wrong entry
        // keeps it open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pin = pinEdit.getText().toString().trim();
                // Only the length of the trimmed text is checked: "123" and "12345" are both
                // rejected, and non-digits are not.
                if (pin.length() != 4) {
                    pinEdit.setError(v.getContext().getString(R.string.enter_transaction_pin));
                    return;
                }
                dialog.dismiss();
                listener.onPinEntered(pin);
            }
        });
    }
}
