/*
 * Checks the form and asks for the PIN in a dialog, and only then calls transfer. transfer runs
 * the request off the main thread behind a progress dialog and reports the outcome on the UI
 * thread. On approval the balance is flagged for download and the form is cleared, while any other
 * result shows the server's message as a failure.
 */
package com.quavirex.payvice.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.quavirex.payvice.PinAlertUtils;
import com.quavirex.payvice.R;
import com.quavirex.payvice.commons.VasResult;
import com.quavirex.payvice.payviceservices.Requests;
import com.quavirex.payvice.util.Helper;

/**
 * Sends money from the agent's wallet to another agent's wallet: recipient wallet id, amount, PIN,
 * then the TAMS wallet transfer (Requests.sendTransferRequest).
 */
public class WalletTransferActivity extends BaseActivity {

    EditText recipientEdit;
    EditText amountEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_transfer);
        setTitle(R.string.wallet_transfer);

        recipientEdit = findViewById(R.id.recipientWalletId);
        amountEdit = findViewById(R.id.amountEdit);

        findViewById(R.id.proceedBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty or spaces-only recipient stops here with the recipient hint as its
                // error. An amount that Helper.isValidAmountInput rejects stops too, before any
                // PIN is asked for.
                if (recipientEdit.getText().toString().trim().isEmpty()) {
                    recipientEdit.setError(getString(R.string.recipient_wallet_id));
                    Helper.showErrorAnim(recipientEdit);
                    return;
                }
                if (!Helper.isValidAmountInput(amountEdit)) return;
                View dialogView = getLayoutInflater().inflate(R.layout.activity_enter_pin, null);
                PinAlertUtils.getPin(WalletTransferActivity.this, dialogView, new PinAlertUtils.PinEnteredListener() {
                    @Override
                    public void onPinEntered(String pin) {
                        // The recipient is trimmed, and the amount and PIN pass through the Helper
                        // formatting calls before sending.
                        transfer(recipientEdit.getText().toString().trim(),
                                Helper.sanitizeStringAmount(amountEdit.getText().toString()), Helper.preparePin(pin));
                    }
                });
            }
        });
    }

    void transfer(final String beneficiary, final String amount, final String pin) {
        // The dialog is indeterminate and not cancelable, so the user cannot dismiss it while the
        // request runs.
        final ProgressDialog progressDialog = ProgressDialog.show(this, getString(R.string.wallet_transfer), "Processing your request", true, false);
        Helper.ThreadService.execute(new Runnable() {
            @Override
            public void run() {
                // This call returns only when the request is done, so it runs on
                // Helper.ThreadService instead of the main thread.
                final VasResult vasResult = Requests.sendTransferRequest(WalletTransferActivity.this, beneficiary, amount, pin);
                // Dialogs and views may only be touched on the main thread, so the code switches
                // back before it dismisses and reports.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        if (vasResult.result == VasResult.Result.APPROVED) {
                            // The balance shown on the wallet page is fetched again.
                            Helper.savePreference(WalletTransferActivity.this, Helper.DOWNLOAD_BALANCE, true);
                            // The fields are cleared only on approval, so after a failure the user
                            // can retry with the same entries.
                            recipientEdit.setText("");
                            amountEdit.setText("");
                            Helper.showInfoDialog(WalletTransferActivity.this, "Transfer Successful", vasResult.message);
                        } else {
                            Helper.showInfoDialog(WalletTransferActivity.this, "Transfer Failed", vasResult.message);
                        }
                    }
                });
            }
        });
    }
}
