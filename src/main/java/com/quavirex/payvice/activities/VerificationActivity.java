/*
 * Accepts a verification code and, on a background thread, sends it together with stored user id,
 * terminal id, password, PIN and optional referral code as a TAMS_PIN_UPDATE request. An approved
 * result clears the verifying flag, marks the user logged in, deletes the stored PIN and moves on
 * to LoginActivity. The verify button runs only when Helper reports connectivity; doVerification
 * then validates the code, shows a progress dialog and starts the worker thread. Worker-thread
 * failures reach the screen through showFailure and dismissProgressDialog, which post their work
 * to a Handler bound to the UI thread.
 */
package com.quavirex.payvice.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.quavirex.payvice.R;
import com.quavirex.payvice.commons.VasResult;
import com.quavirex.payvice.login.LoginActivity;
import com.quavirex.payvice.payviceservices.Requests;
import com.quavirex.payvice.securestorage.SecureStorage;
import com.quavirex.payvice.util.Helper;

import java.util.HashMap;
import java.util.Map;

public class VerificationActivity extends AppCompatActivity {
    EditText verifyEdit;
    TextView emailView;
    Button verifyButton;
    ProgressDialog progressDialog;
    TextInputLayout verifyTIL;
    /**
     * Created in the constructor, so it binds to the thread that builds the activity, which
     * Android always does on the main thread; its posts therefore run on the UI thread.
     */
    Handler handler;
    /**
     * Sent as both the current password and the current PIN in the update request; the stored
     * password and PIN are sent as the new values.
     */
    static String defaultPassword = "1234";

    public VerificationActivity() {
        this.handler = new Handler();
    }

    public boolean onCreateOptionsMenu(final Menu menu) {
        this.getMenuInflater().inflate(R.menu.activity_verification_menu, menu);
        return true;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_verification);
        this.verifyButton = this.findViewById(R.id.verify_button);
        this.verifyEdit = this.findViewById(R.id.ver_code);
        this.emailView = this.findViewById(R.id.supplied_email);
        this.verifyTIL = this.findViewById(R.id.ver_code_til);
        // Shows the stored user id, or an empty string when none is stored.
        final String userName = SecureStorage.retrieve(Helper.USER_ID, "");
        this.emailView.setText(userName);
        this.verifyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // When the connectivity check fails, the click does nothing further here.
                if (Helper.hasInternetConnectivity(VerificationActivity.this)) {
                    VerificationActivity.this.doVerification();
                }
            }
        });
    }

    public boolean onOptionsItemSelected(final MenuItem item) {
        // Cancel goes through onBackPressed, so it shows the same confirmation dialog as the back
        // key.
        if (item.getItemId() == R.id.action_cancel) {
            this.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    void doVerification() {
        if (this.isValidated()) {
            // Indeterminate and not cancelable, so it stays up until dismissProgressDialog posts
            // its dismissal.
            this.progressDialog = ProgressDialog.show(this, "Verifying", "Please wait...", true, false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // verify makes a network request, so it runs off the main thread; a
                        // rejected code arrives as IllegalAccessException carrying its own
                        // message, and every other failure gets a generic prompt.
                        VerificationActivity.this.verify();
                    } catch (IllegalAccessException e) {
                        VerificationActivity.this.showFailure(e.getMessage());
                        e.printStackTrace();
                        VerificationActivity.this.dismissProgressDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                        VerificationActivity.this.showFailure("Please check your details and try again.");
                        VerificationActivity.this.dismissProgressDialog();
                    }
                }
            }).start();
        }
    }

    boolean isValidated() {
        // Only the length is checked: "123" is rejected, while any four or more characters, such
        // as "abcd", pass.
        if (this.verifyEdit.getText().toString().length() < 4) {
            this.verifyTIL.setErrorEnabled(true);
            this.verifyTIL.setError("Enter a valid code");
            this.verifyEdit.requestFocus();
            Helper.showErrorAnim(this.verifyEdit);
            return false;
        }
        return true;
    }

    void verify() throws Exception {
        final boolean verifying = SecureStorage.retrieve(Helper.VERIFYING, false).booleanValue();
        // If no verification is pending, the screen just closes without sending a request.
        if (!verifying) {
            this.dismissProgressDialog();
            this.finish();
            return;
        }
        final String baseUrl = this.getResources().getString(R.string.tams_url);
        final String userId = SecureStorage.retrieve(Helper.USER_ID, "");
        final String terminalId = SecureStorage.retrieve(Helper.TERMINAL_ID, "");
        final String userPassword = SecureStorage.retrieve(Helper.STORED_PASSWORD, "");
        final String verCode = this.verifyEdit.getText().toString();
        final String pin = SecureStorage.retrieve(Helper.PIN, "");
        final String ref = SecureStorage.retrieve(Helper.REFERRAL_CODE, "");
        // The current password and PIN are the default value, the new ones come from storage, and
        // vercode is the typed code.
        final Map<String, String> params = new HashMap<String, String>();
        params.put("action", "TAMS_PIN_UPDATE");
        params.put("userid", userId);
        params.put("termid", terminalId);
        params.put("password", VerificationActivity.defaultPassword);
        params.put("newpassword", userPassword);
        params.put("pin", VerificationActivity.defaultPassword);
        params.put("newpin", pin);
        params.put("vercode", verCode);
        // The referral code is added only when one is stored; an empty one leaves the key out.
        if (!ref.isEmpty()) {
            params.put("referalcode", ref);
        }
        final VasResult result = Requests.processRequest(baseUrl, params);
        // Any result other than APPROVED becomes this exception, which doVerification's first
        // catch shows to the user as the failure message.
        if (result.result != VasResult.Result.APPROVED) {
            throw new IllegalAccessException("Invalid verification code");
        }
        // State changes only after approval: verifying is cleared and logged-in is set before the
        // stored PIN is deleted, and only then does the dialog close and the screen move to login.
        SecureStorage.store(Helper.VERIFYING, false);
        SecureStorage.store(Helper.LOGGED_IN, true);
        SecureStorage.delete(Helper.PIN);
        this.dismissProgressDialog();
        this.finish();
        this.startActivity(new Intent(this, LoginActivity.class));
    }

    /** Shows the failure from the worker thread, posted to the UI thread as the dialog needs. */
    void showFailure(final String message) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                Helper.showInfoDialog(VerificationActivity.this, "Verification Failed", message);
            }
        });
    }

    /**
     * Posted because verify and the catch blocks call this from the worker thread; the null check
     * covers a dialog that was never created.
     */
    void dismissProgressDialog() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (VerificationActivity.this.progressDialog != null) {
                    VerificationActivity.this.progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Choosing "no" only closes the dialog; choosing "yes" finishes the activity without
        // changing any stored verification state.
        new AlertDialog.Builder(this).setTitle("User Verification").setMessage("Are you sure you want to cancel verification?").setNegativeButton(android.R.string.no, null).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                VerificationActivity.this.finish();
            }
        }).show();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
