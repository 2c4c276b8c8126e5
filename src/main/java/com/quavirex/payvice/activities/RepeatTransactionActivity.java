/*
 * Repeats a past wallet-history transaction. onCreate copies the History extra into inherited
 * fields and shows RepeatTransactionFragment. A confirmed amount leads to the PIN screen, and the
 * PIN leads to PaymentOptionFragment in REPEAT mode. Choosing WALLET runs doTransaction, which
 * sends an EXCHANGE request through VasTransactionManager on a worker thread and then shows
 * StatusFragment. Other payment options go to DefaultVasActivity's handler.
 */
package com.quavirex.payvice.activities;

import android.os.Bundle;

import com.quavirex.payvice.R;
import com.quavirex.payvice.commons.VasResult;
import com.quavirex.payvice.data.source.local.entitiy.Beneficiary;
import com.quavirex.payvice.fragments.AuthorizePinFragment;
import com.quavirex.payvice.fragments.PaymentOptionFragment;
import com.quavirex.payvice.fragments.RepeatTransactionFragment;
import com.quavirex.payvice.fragments.StatusFragment;
import com.quavirex.payvice.payviceservices.VasTransactionManager;
import com.quavirex.payvice.securestorage.SecureStorage;
import com.quavirex.payvice.util.EmailHandler;
import com.quavirex.payvice.util.Helper;
import com.quavirex.payvice.util.PaymentOption;
import com.quavirex.payvice.util.WalletHistotyAdapter;

import java.util.Map;
import java.util.TreeMap;

public class RepeatTransactionActivity extends DefaultVasActivity implements RepeatTransactionFragment.OnFragmentInteractionListener, PaymentOptionFragment.OnFragmentInteractionListener {

    /**
     * The extra must hold a Serializable WalletHistotyAdapter.History.
     */
    public static final String EXTRA_HISTORY = "history";
    WalletHistotyAdapter.History history;
    String productString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repeat_transaction);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (getIntent().hasExtra(EXTRA_HISTORY)) {
            history = (WalletHistotyAdapter.History) getIntent().getSerializableExtra(EXTRA_HISTORY);

            // The history's beneficiary string is used for both of the first two constructor
            // values. Its getData later becomes the phoneno parameter, and getDisplayInfo becomes
            // the status recipient.
            beneficiary = new Beneficiary(history.beneficiary, history.beneficiary, "");
            amount = Helper.sanitizeStringAmount(history.amount);
            productString = history.product;
            // Only non-recharge entries are treated as bill payments and get the stored commission
            // as a convenience fee. For recharges the inherited defaults are kept.
            if (!history.isRecharge()) {

                is_bill_payment = true;
                convenienceFee = SecureStorage.retrieve(Helper.COMMISSION_KEY, Helper.default_commission);

            }

            loadFragment(RepeatTransactionFragment.getInstance(history));
        } else {
            // With no history there is nothing to repeat, so the screen closes at once.
            finish();
        }

    }


    @Override
    public void onFragmentInteraction(String amountString) {
        // The edited amount from the fragment replaces the one copied from history.
        amount = Helper.sanitizeStringAmount(amountString);
        loadFragment(new AuthorizePinFragment());
    }

    @Override
    public void onAuthorizePinFragmentInteraction(String pinString) {
        userPin = Helper.preparePin(pinString);
        // The amount is cut to a whole number for the payment option screen: "150.75" parses to
        // 150.75 and is passed as 150. The request itself still sends the full string.
        loadFragment(PaymentOptionFragment.getInstance(beneficiary, (int) Double.parseDouble(amount), convenienceFee, PaymentOption.Mode.REPEAT));
    }

    @Override
    public void onPaymentOptionFragmentInteraction(PaymentOption paymentOption) {
        if (paymentOption == PaymentOption.WALLET) {
            // Without connectivity, choosing WALLET does nothing here.
            if (Helper.hasInternetConnectivity(this)) {
                doTransaction();
            }
        } else {
            super.onPaymentOptionFragmentInteraction(paymentOption);
        }
    }


    void doTransaction() {
        // The DOWNLOAD_BALANCE flag is set before the request is sent, so it stays set even if the
        // transaction fails.
        Helper.savePreference(getApplicationContext(), Helper.DOWNLOAD_BALANCE, true);
        showProgressDialog("Payvice", "Processing.... Please wait", false);
        // A TreeMap iterates in key order, so parameters come out alphabetically, starting with
        // action and amount.
        final Map<String, String> params = new TreeMap<String, String>();

        String action = getString(R.string.tams_webapi_action);
        String termid = SecureStorage.retrieve(Helper.TERMINAL_ID, "");
        String userId = SecureStorage.retrieve(Helper.USER_ID, "");

        params.put("action", action);
        params.put("amount", amount);
        params.put("control", "");
        params.put("pin", userPin);
        params.put("phoneno", beneficiary.getData());
        params.put("network", productString);
        params.put("termid", termid);
        params.put("userid", userId);
        params.put("op", "EXCHANGE");


        String url = context.getString(R.string.tams_url);
        transactionManager = new VasTransactionManager(url, params);
        // The status starts as a failure and is flipped only on an APPROVED result. Exceptions
        // leave it failed and only change the reason.
        statusObject.setStatus(false);
        statusObject.setStatusAmount(Double.parseDouble(amount));
        statusObject.statusRecipient = beneficiary.getDisplayInfo();
        statusObject.statusService = productString;
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    VasResult vasResult = transactionManager.processTransaction();
                    String message = vasResult.message;
                    String balance = vasResult.balance;
                    statusObject.statusReason = message;

                    if (vasResult.result == VasResult.Result.APPROVED) {
                        statusObject.setStatus(true);
                        EmailHandler.sendNotificationMail(RepeatTransactionActivity.this, statusObject);
                    }


                } catch (IllegalStateException e) {
                    statusObject.statusReason = e.getMessage();
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    statusObject.statusReason = "An error occurred. Please try again later";
                } finally {
                    // Running in finally means the dialog closes and the status screen appears on
                    // every outcome.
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

}
