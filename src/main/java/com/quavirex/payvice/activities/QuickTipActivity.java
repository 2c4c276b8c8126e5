/*
 * Lets a user tip another wallet by scanning its QR code. Each decoded text goes to a server
 * lookup. An approved lookup shows an amount form prefilled with the scanned ID, and a valid
 * amount leads to a PIN screen; the entered PIN starts a background transfer. The outcome is
 * written into the inherited statusObject and shown in a StatusFragment. Camera permission is
 * checked on every start, and the camera runs only between onResume and onPause. The inherited
 * context, locationData and imei fields are filled by verifyWalletIdQrCode before the lookup uses
 * them.
 */
package com.quavirex.payvice.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.Result;
import com.quavirex.payvice.R;
import com.quavirex.payvice.commons.VasResult;
import com.quavirex.payvice.fragments.AuthorizePinFragment;
import com.quavirex.payvice.fragments.StatusFragment;
import com.quavirex.payvice.network.client.RetrofitClient;
import com.quavirex.payvice.payviceservices.Requests;
import com.quavirex.payvice.securestorage.SecureStorage;
import com.quavirex.payvice.util.EmailHandler;
import com.quavirex.payvice.util.FunctionsKt;
import com.quavirex.payvice.util.Helper;
import com.quavirex.payvice.util.PfmStateGenerator;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class QuickTipActivity extends DefaultVasActivity implements ZXingScannerView.ResultHandler, AuthorizePinFragment.OnFragmentInteractionListener {

    public static final String RESULT = "result data";
    public static final int REF_CODE = 109;
    ZXingScannerView scannerView;
    EditText amountEdit;
    EditText recipientEdit;
    View amountLayout;
    View containerView;
    Button amountProceedButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_tip);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        scannerView = findViewById(R.id.scanner_view);
        amountEdit = findViewById(R.id.tipAmountEdit);
        recipientEdit = findViewById(R.id.recipientWalletId);
        amountLayout = findViewById(R.id.tipAmountLayout);
        containerView = findViewById(R.id.container);

        Log.d("encryptedPinQuickTip", "onCreate: " + Helper.PIN);

        findViewById(R.id.tip_amount_proceed_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The PIN screen is reached only when Helper.isValidAmountInput accepts the field.
                // Otherwise the click does nothing and the amount form stays visible.
                if (Helper.isValidAmountInput(amountEdit)) showAuthorizePinScreen();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every onStart, so a permission revoked while the app was in the background is
        // asked for again. A grant needs no action here because onResume starts the camera itself.
        Dexter.withActivity(this).withPermission(Manifest.permission.CAMERA).withListener(new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {

            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                Snackbar.make(scannerView, "Camera permission required to read QR", Snackbar.LENGTH_SHORT).setAction(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        // Opens this app's system details page so the user can grant camera access
                        // there after a denial.
                        startActivityForResult(intent, 100);
                    }
                }).show();
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                // Continues the request without a custom rationale, so the system prompt is still
                // shown.
                token.continuePermissionRequest();
            }
        }).onSameThread().check();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // resumeCameraPreview registers this activity as the result handler, so the next decoded
        // code reaches handleResult.
        scannerView.startCamera();
        scannerView.resumeCameraPreview(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing the camera on pause keeps it free while the screen is not in front.
        scannerView.stopCamera();
    }

    @Override
    public void handleResult(Result result) {
        // Trimming stops stray whitespace in the QR payload from reaching the lookup or the
        // recipient field. The scanner stays paused after a result until resumeCameraPreview is
        // called again.
        verifyWalletIdQrCode(result.getText().trim());
    }



    private void showAmountScreen(String result) {
        // The recipient field is the only source of the beneficiary later read in
        // onAuthorizePinFragmentInteraction.
        recipientEdit.setText(result);
        amountLayout.setVisibility(View.VISIBLE);
    }

    private void showAuthorizePinScreen() {
        amountLayout.setVisibility(View.GONE);
        containerView.setVisibility(View.VISIBLE);
        // The fragment reports the entered PIN back through onAuthorizePinFragmentInteraction.
        loadFragment(new AuthorizePinFragment());
    }

    @Override
    public void onAuthorizePinFragmentInteraction(String pin) {
        // The amount is read again at PIN time, not when Proceed was tapped. The sanitized string
        // must parse as a double in doQuickTip.
        String amount = Helper.sanitizeStringAmount(amountEdit.getText().toString());

        final String beneficiary = recipientEdit.getText().toString();

        final String user_pin = Helper.preparePin(pin);
        Log.d("quicktip", "amount " + amount + " beneficiary " + beneficiary);
        doQuickTip(amount, beneficiary, user_pin);
    }

    void doQuickTip(final String amount, final String beneficiary, final String pin) {

        showProgressDialog("Quick Tip", "Tipping beneficiary.... Please wait", false);
        // The status starts as a failure and becomes a success only on an APPROVED result. Every
        // error path therefore still shows a failed status.
        statusObject.setStatus(false);
        statusObject.setStatusAmount(Double.parseDouble(amount));
        statusObject.statusRecipient = beneficiary;
        statusObject.statusService = "Wallet Transfer";
        // The transfer runs off the main thread. The only UI work inside it, loading the status
        // fragment, is posted back through Helper.runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    Log.d("encryptpins", "run");
                    VasResult vasResult = Requests.sendTransferRequest(context, beneficiary, amount, pin);
                    String message = vasResult.message;
                    String balance = vasResult.balance;
                    statusObject.statusReason = message;

                    if (vasResult.result == VasResult.Result.APPROVED) {
                        statusObject.setStatus(true);

                        EmailHandler.sendNotificationMail(QuickTipActivity.this, statusObject);
                    }


                } catch (IllegalStateException e) {
                    statusObject.statusReason = e.getMessage();
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    statusObject.statusReason = "An error occurred. Please try again later";
                } finally {
                    // Running in finally means the dialog closes and the status screen loads
                    // whether the request succeeded, was declined or threw.
                    dismissProgressDialog();
                    Helper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadFragment(StatusFragment.getInstance(statusObject));
                        }
                    });
                }
            }
        }).start();

    }


    /**
     * Without connectivity the preview is only resumed, so the user can scan again and no message
     * is shown. With connectivity, a non-cancellable dialog covers the lookup, and its result is
     * handled on the UI thread.
     */
    void verifyWalletIdQrCode(final String code) {
        try {

            context = this;
            locationData = PfmStateGenerator.getLocation(this);
            imei = SecureStorage.retrieve(Helper.IMEI, "");
            if (Helper.hasInternetConnectivity(this)) {
                final ProgressDialog progressDialog = ProgressDialog.show(this, getString(R.string.app_name), "Authenticating...", true, false);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The lookup sends the scanned code together with a fixed contact address,
                        // the stored IMEI and the location captured above.
                        final VasResult vasResult = Requests.initUser(QuickTipActivity.this, code, "quicktip.user@mail.example", imei, locationData);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                if (vasResult.result == VasResult.Result.APPROVED) {
                                    // The camera stops only on approval. A declined code resumes
                                    // the preview below so scanning can continue.
                                    scannerView.stopCamera();

                                    showAmountScreen(code);

                                } else {
                                    String msg = vasResult.message;
                                    // For example, a server message containing "not found" is
                                    // shown as "Invalid code". Any other message is shown
                                    // unchanged.
                                    if (msg.contains("not found")) msg = "Invalid code";
                                    Helper.showInfoDialog(QuickTipActivity.this, getString(R.string.app_name), msg);
                                    scannerView.resumeCameraPreview(QuickTipActivity.this);
                                }
                            }
                        });
                    }
                }).start();
            } else {
                scannerView.resumeCameraPreview(this);
            }
        } catch (final Exception e) {
            // This catches only exceptions thrown on the calling thread, such as from the location
            // or storage reads, and shows them in a user-friendly form.
            FunctionsKt.showError(QuickTipActivity.this, RetrofitClient.getUserFriendlyException(e));
        }
    }
}
