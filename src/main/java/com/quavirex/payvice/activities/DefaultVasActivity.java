/*
 * Runs a multi-step bill payment screen, mainly for electricity: input fragments report the
 * product, amount and beneficiary through listener callbacks, and the activity then loads PIN
 * entry, a payment option choice, and either pays from the wallet or first charges a linked or
 * newly entered card. Every step goes through loadFragment, which pushes a back-stack entry, so
 * back navigation retraces the steps until the status screen, where back closes the activity.
 * Wallet payments go to the electricity view model, whose response observer turns the reply into a
 * status object and receipt text; the provider-specific authorize methods build the same fields
 * from their own service replies. Receipt text is laid out for a 32-column Bluetooth printer by
 * space and spaceadd and is printed from the toolbar menu. Shared fields such as amount, product,
 * beneficiary and userPin must be set by the earlier steps before the payment methods read them.
 */
package com.quavirex.payvice.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.LiveDataReactiveStreams;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.gson.Gson;
import com.quavirex.payvice.R;
import com.quavirex.payvice.callbacks.OnPinInputFragmentInteractionListener;
import com.quavirex.payvice.callbacks.OnPlanInputFragmentInteractionListener;
import com.quavirex.payvice.callbacks.OnValueInputFragmentInteractionListener;
import com.quavirex.payvice.commons.PinValue;
import com.quavirex.payvice.commons.PlanValue;
import com.quavirex.payvice.commons.Service;
import com.quavirex.payvice.commons.StatusObject;
import com.quavirex.payvice.data.source.local.entitiy.Beneficiary;
import com.quavirex.payvice.data.source.local.entitiy.Card;
import com.quavirex.payvice.external.MyCardEditActivity;
import com.quavirex.payvice.fragments.AuthorizePinFragment;
import com.quavirex.payvice.fragments.BillValueInputFragment;
import com.quavirex.payvice.fragments.CvvCheckFragment;
import com.quavirex.payvice.fragments.PaymentOptionFragment;
import com.quavirex.payvice.fragments.SelectCardFragment;
import com.quavirex.payvice.fragments.StatusFragment;
import com.quavirex.payvice.network.client.RetrofitClient;
import com.quavirex.payvice.paymentprocessors.DebitCardProcessor;
import com.quavirex.payvice.payviceservices.VasTransactionManager;
import com.quavirex.payvice.pfm.generators.PfmJournalGenerator;
import com.quavirex.payvice.pfm.generators.PfmStateGenerator;
import com.quavirex.payvice.printer.BluetoothActivity;
import com.quavirex.payvice.printer.BluetoothPrinter;
import com.quavirex.payvice.securestorage.SecureStorage;
import com.quavirex.payvice.util.EmailHandler;
import com.quavirex.payvice.util.Helper;
import com.quavirex.payvice.util.PaymentOption;
import com.quavirex.payvice.util.VasServices;
import com.quavirex.payvice.vas.electricity.ElectricityViewModel;
import com.quavirex.payvice.vas.electricity.model.ElectricityModel;
import com.quavirex.payvice.viewmodelfactory.ViewModelFactory;
import com.quavirex.payvicegamesdk.TamsResponse;
import com.quavirex.poslib.utils.Utilities;
import com.lornetro.richard.payviceconnect.model.AbujaModel;
import com.lornetro.richard.payviceconnect.model.EkoModel;
import com.lornetro.richard.payviceconnect.model.EnuguModel;
import com.lornetro.richard.payviceconnect.model.IbadanModel;
import com.lornetro.richard.payviceconnect.model.IkejaModel;
import com.lornetro.richard.payviceconnect.model.Journal;
import com.lornetro.richard.payviceconnect.model.Pfm;
import com.lornetro.richard.payviceconnect.model.PortharcourtModel;
import com.lornetro.richard.payviceconnect.model.State;
import com.lornetro.richard.payviceconnect.wrapper.PayviceServices;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Response;

/**
 * Implements one listener per step fragment, so every fragment hands its result back here and the
 * activity picks the next fragment; the fields below carry the state from one callback to the
 * next.
 */
public class DefaultVasActivity extends BaseActivity implements PaymentOptionFragment.OnFragmentInteractionListener
        , SelectCardFragment.OnFragmentInteractionListener
        , CvvCheckFragment.OnFragmentInteractionListener
        , AuthorizePinFragment.OnFragmentInteractionListener
        , OnValueInputFragmentInteractionListener
        , OnPinInputFragmentInteractionListener
        ,OnPlanInputFragmentInteractionListener {
    /**
     * Formatted once in onCreate as a 19-character timestamp, so every receipt built later carries
     * the time the screen was created, not the time the payment was made.
     */
    String date;
    private ElectricityViewModel viewModel;

    /**
     * Set by every loadFragment call; back and home handling compare its simple class name with
     * StatusFragment, so it must hold a fragment before the user can navigate back.
     */
    Fragment curentFragment;
    String user;
    /**
     * PIN as returned by Helper.preparePin in onAuthorizePinFragmentInteraction; the view model
     * request, the provider requests and the card processor all read it.
     */
    protected String userPin;
    String meterNumber, productCode;

    ProgressDialog progressDialog;
    /**
     * Plain numeric text: the value-input callback strips the naira sign and commas, and the pin
     * and plan callbacks build it from a multiplication. Several steps parse it with
     * Double.parseDouble, so any other character makes those parses throw.
     */
    protected String amount;

    /**
     * toPrint and body_c are the receipt buffers that each successful payment handler rebuilds and
     * the print menu sends; spaces and spacesadd are scratch strings that each space and spaceadd
     * call overwrites and returns.
     */
    String toPrint = "", body_c = "", spaces = "", spacesadd = "", header = "", footer = "", footer2 = "";
    String itexString = "";
    String itexString2 = "";
    String itexPowered = "";
    String itexAddress = "";
    String itexWebsite = "";
    String itexPhone = "";
    String newline = "";
    String starline = "";
    String spaceString = "";

    /**
     * Starts as not approved; fundWithCard replaces it with a fresh object, and the payment
     * handlers fill recipient, service, reason and status before notifyTransactionResult hands it
     * to the status screen.
     */
    StatusObject statusObject = new StatusObject(false);
    /**
     * Field initializers run when the activity object is constructed, before onCreate, so these
     * values are read from SecureStorage at that moment, with an empty string when a key is
     * absent. wallet, terminal, deviceID, userAccountId and walletId all read the same terminal ID
     * key.
     */
    String wallet = SecureStorage.retrieve(Helper.TERMINAL_ID, "");
    String terminal = SecureStorage.retrieve(Helper.TERMINAL_ID, "");
    String userName = SecureStorage.retrieve(Helper.USER_ID, "");
    String password = SecureStorage.retrieve(Helper.PLAIN_PASSWORD, "");
    String phone;
    String channel = "ANDROID";
    String deviceID = SecureStorage.retrieve(Helper.TERMINAL_ID, "");
    /**
     * Service wrapper used only by the provider-specific authorize methods; each of them
     * subscribes to the Observable it returns.
     */
    PayviceServices payviceServices = PayviceServices.getInstance(this);
    String userAccountId = SecureStorage.retrieve(Helper.TERMINAL_ID, "");
    String description = "Wallet funding for user: " + userId + " - " + userAccountId;
    int convenienceFee = 0;
    /**
     * is_vas_card_payment decides what an approved card charge means in fundWithCard: true goes on
     * to pay for the product, false reports a funded wallet.
     */
    boolean is_vas_card_payment = false, is_bill_payment = false;
    String userID = SecureStorage.retrieve(Helper.USER_ID, "");
    String terminalID = SecureStorage.retrieve(Helper.TERMINAL_ID, "");
    /**
     * Read by onPrepareOptionsMenu to show the print and cancel items; it becomes true once a
     * payment option has been picked.
     */
    boolean showPrintandCancle = false;
    /**
     * Starts as prepaid and is replaced with product.proxyCode in authorizePayment; processData
     * writes it into the status text as the account type.
     */
    String meterType = "prepaid";
    String _service = "";

    /**
     * At most one of planValue and pinValue is set at a time, because each input callback clears
     * the other; getVasPaymentParams relies on this when it fills the value and count keys.
     */
    protected PlanValue planValue;

    protected Service.Product product;
    NumberFormat formatter;
    protected PinValue pinValue;

    /**
     * Created in onCreate for this activity; the print menu, printContent and the Bluetooth
     * results in onActivityResult all go through it.
     */
    public BluetoothPrinter bluetoothPrinter;
    Activity context;
    /**
     * quantity comes from pin purchases and period, in months, from plan purchases;
     * getVasPaymentParams sends whichever belongs to the value that is set and is above zero.
     */
    protected int quantity;
    protected int period;

    /**
     * Session key read in onCreate and sent as the client reference by several provider requests.
     */
    String clientReference;

    String meterName;
    String walletId;

    VasTransactionManager transactionManager;

    Toolbar toolbar;
    /**
     * Set by each input callback, with a placeholder for pin purchases; when it is null the
     * handlers show the recipient as Self.
     */
    Beneficiary beneficiary;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The user type is read again in onCreateOptionsMenu to decide whether the first menu item
        // is hidden.
        user = SecureStorage.retrieve(Helper.USERTYPE, "");
        context = this;

        bluetoothPrinter = new BluetoothPrinter(this);


        // One dialog is reused for every request; it is an indeterminate spinner that cannot be
        // cancelled unless a showProgressDialog call says otherwise.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("");
        progressDialog.setTitle(null);

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        date = df.format(Calendar.getInstance().getTime());
        formatter = NumberFormat.getCurrencyInstance(Locale.ENGLISH);
        progressDialog.setIndeterminate(true);
        // Replaces the value the field initializer read from Helper.TERMINAL_ID with the entry
        // stored under the literal key terminalID, so the two sources may give different values.
        terminalID = SecureStorage.retrieve("terminalID", "");

        walletId = SecureStorage.retrieve(Helper.TERMINAL_ID, "");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        clientReference = MyApplication.getSessionKey();

        // Each padded line appends space(length) so the text runs to the next 32-column boundary;
        // this 24-character line gets 8 spaces and ends at column 32.
        String itexString = "Sample Payment Solutions";
        this.itexString = itexString + space(itexString.length());

        String itexString2 = "www.vendor.example";
        this.itexString2 = itexString2 + space(itexString2.length());

        // The 39-character address falls in the 32-to-64 band of space, so it gets 25 spaces and
        // fills exactly two printer lines.
        String itexAddress = "100 Example Road, Sample District, Town";
        this.itexAddress = itexAddress + space(itexAddress.length());

        String itexPowered = "POWERED BY ACME ";
        this.itexPowered = itexPowered;

        String itexWebsite = "www.vendor.example";
        this.itexWebsite = itexWebsite;

        String itexPhone = "0700-0000-0000";
        this.itexPhone = itexPhone;

        // Three spaces plus space(3), which is 29 spaces, make exactly 32: a full blank printer
        // line, used as a line break and to feed paper.
        String newline = "   " + space(3);
        this.newline = newline;

        // spaceadd(7) is 12 spaces, so 12 + 8 + 12 centres the 8-character title in one 32-column
        // line ahead of the address.
        this.header = spaceadd(7) + "PAYVICE " + spaceadd(7) + this.itexAddress + newline;

        // spaceadd(14) is 9 spaces, so 9 + 14 stars + 9 is one full 32-column separator line.
        this.starline = spaceadd(14) + "**************" + spaceadd(14);

        // The 16-character line gets spaceadd(16), 8 spaces, on each side, 8 + 16 + 8 = 32, after
        // a blank line.
        this.footer = newline + spaceadd(itexPowered.length()) + itexPowered.toUpperCase() + spaceadd(itexPowered.length());

        // The 18-character website gets 7 spaces on each side and the 14-character phone 9 on each
        // side, so each fills one 32-column line.
        this.footer2 = spaceadd(itexWebsite.length()) + this.itexWebsite + spaceadd(itexWebsite.length()) + spaceadd(this.itexPhone.length()) + this.itexPhone + spaceadd(this.itexPhone.length());

        // The view model is scoped to this activity and both of its LiveData streams are observed
        // with the activity as lifecycle owner, so callbacks arrive on the main thread and only
        // while the activity is started.
        viewModel = ViewModelProviders.of(this,new ViewModelFactory(getApplication())).get(ElectricityViewModel.class);
        // Errors reported by the view model close the spinner and show a dialog; no status screen
        // is loaded and no mail is sent on this path.
        viewModel.getErrorWatcher().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(@Nullable Throwable throwable) {
                dismissProgressDialog();
                displayError(throwable);
            }
        });
        final DefaultVasActivity  activity = this;
        // Receives the reply to viewModel.makePayment started in authorizePayment. A non-null body
        // means a successful HTTP reply and goes to processData; otherwise the error body is
        // turned into a reply and shown through the same path. Anything thrown while processing,
        // such as an amount that does not parse, ends in the catch below as a dialog without a
        // status screen.
        viewModel.getLPaymentResponse().observe(this, response->{
            // The static service string must be a key of VasServices.SERVICES, because the name is
            // read outside the try block below.
            String name = VasServices.SERVICES.get(service).name;

                try {
                    if (response.body() != null) {
                        Log.e("paymentResponse fresh", new Gson().toJson(response.body()));
                        activity.dismissProgressDialog();

                        activity.processData(response.body(),name);

                    } else {
                        activity.dismissProgressDialog();
                        handleElectricityPaymentError(response,name);
                    }
                } catch (Throwable e) {
                    activity.dismissProgressDialog();
                    Helper.showInfoDialog(activity, "Error", RetrofitClient.getUserFriendlyException(e).getMessage());
                }


        });

        // The home screen's tile title names the service; subclasses set their own layout.
        if (getIntent().hasExtra("SERVICE")) service = getIntent().getStringExtra("SERVICE");
        // Only an exact DefaultVasActivity sets this layout and first fragment; subclasses set
        // neither here. On recreation with saved state the fragment manager restores the
        // fragments, so the first fragment is not loaded a second time.
        if (getClass() == DefaultVasActivity.class) {
            setContentView(R.layout.activity_default_vas);
            loadUI();
            if (savedInstanceState == null) loadFragment(BillValueInputFragment.Companion.newInstance(service));
        }
    }

    /**
     * Shows the message produced by RetrofitClient.getUserFriendlyException in an info dialog
     * titled Error.
     */
    public void displayError(Throwable e)
    {
        Helper.showInfoDialog(this, "Error", RetrofitClient.getUserFriendlyException(e).getMessage());
    }
    /**
     * Builds a reply for a failed HTTP call so processData can show it: the fallback carries the
     * code N/A and the HTTP status message. Because N/A never equals 00, processData takes its
     * failure branch and the message becomes the status reason.
     */
    private void handleElectricityPaymentError(Response<ElectricityModel.PaymentResponse> response, String name) {

        ElectricityModel.PaymentResponse paymentResponse =     RetrofitClient.generateErrorResponse(response.errorBody(), new ElectricityModel.PaymentResponse("N/A", response.message(), new ElectricityModel.ResponseData()) );
        // If generateErrorResponse gives null, the same fallback is used, so processData never
        // receives null from here.
        paymentResponse =paymentResponse ==null ? new ElectricityModel.PaymentResponse("N/A", response.message(), new ElectricityModel.ResponseData()): paymentResponse;

        processData(paymentResponse, name);



    }

    @Override
    protected void onStart(){

        super.onStart();

    }

    /**
     * Needs the layout to contain R.id.toolbar; the up arrow enabled here arrives in
     * onOptionsItemSelected as android.R.id.home.
     */
    void loadUI() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.default_activity_menu, menu);

        // For the USER user type the first item of default_activity_menu is hidden.
        if (user.equalsIgnoreCase("USER")) {
            menu.getItem(0).setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home behaves like back: on the status screen it closes the activity, otherwise it pops
        // one step while more than one entry is on the back stack, and from the first step it
        // navigates to the parent activity.
        int itemID = item.getItemId();

        if (itemID == android.R.id.home) {
            if (curentFragment.getClass().getSimpleName().trim().equals("StatusFragment")) {
                finish();
            } else {
                if (fm.getBackStackEntryCount() > 1) {
                    fm.popBackStack();
                } else {
                    NavUtils.navigateUpFromSameTask(this);
                }
            }

        }
        // Cancel closes the activity at any step, including while a request is still pending.
        if (itemID == R.id.action_cancel) {

            finish();
        }
        if (itemID == R.id.action_print2) {

            try {

                // Prints the header, receipt, server message, spaceString, both footers and two
                // blank lines to feed paper. While the printer is not connected, each printContent
                // call starts Bluetooth instead of printing, so nothing comes out on that press.
                // A printer failure is logged and shown in a snackbar; the screen stays as it is.
                printContent(header);
                printContent(toPrint);
                printContent(body_c);
                printContent(spaceString);
                printContent(footer);
                printContent(footer2);
                printContent(newline);
                printContent(newline);
                // The printer service is stopped only after all parts of the receipt have been
                // sent.
                if (bluetoothPrinter.isBluetoothConnected()) {
                    bluetoothPrinter.mPrinterService.stop();
                }

            } catch (Exception ex){
                Log.e("okh", "Printing Exception", ex);
                bluetoothPrinter.showSnackBar("Error printing receipt");
            }

        }


        // Returns true for every item, so no selection is passed on to the superclass handler.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Both items follow showPrintandCancle, which onPaymentOptionFragmentInteraction sets;
        // they stay hidden during the input and PIN steps.
        menu.findItem(R.id.action_print2).setVisible(showPrintandCancle);
        menu.findItem(R.id.action_cancel).setVisible(showPrintandCancle);
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public void onBackPressed() {
        // Same rules as the home button, except that a failing navigateUpFromSameTask, for example
        // when no parent activity is declared, falls back to finish.
        if (curentFragment.getClass().getSimpleName().trim().equals("StatusFragment")) {
            finish();
            Log.i("(fm.getBackStackEntryCount()", String.valueOf(fm.getBackStackEntryCount()));
        }
        else {
            if (fm.getBackStackEntryCount() > 1) {
                fm.popBackStack();
            } else {
                try {
                    NavUtils.navigateUpFromSameTask(this);
                } catch (Throwable ex) {
                    finish();
                }
            }
        }
    }

    @Override
    public void loadFragment(Fragment frag) {
        // Every step replaces the container content and pushes a back-stack entry named and tagged
        // by the fragment's simple class name, so a back-stack count above one means there is an
        // earlier step to return to.
        ft = fm.beginTransaction();
        // Recorded before the commit, so the back and home checks see the new step at once.
        curentFragment = frag;
        ft.replace(R.id.container, frag, frag.getClass().getSimpleName());
        ft.addToBackStack(frag.getClass().getSimpleName());
        ft.commit();
    }

    @Override
    public void onPinInputFragmentInteraction(Service.Product product,PinValue pinValue, int quantity) {
        this.pinValue = pinValue;
        this.product =product;
        this.quantity = quantity;
        amount = "" + quantity * pinValue.value;

        beneficiary = new Beneficiary("","None","");
        planValue = null;
        loadFragment(new AuthorizePinFragment());
    }


    @Override
    public void onPlanInputFragmentInteraction(Service.Product product,Beneficiary beneficiary, PlanValue planValue, int months) {

        this.product =product;
        this.planValue = planValue;
        this.period = months;
        amount = "" + months * planValue.value;
        this.beneficiary = beneficiary;
        pinValue = null;
        loadFragment(new AuthorizePinFragment());
    }

    @Override
    public void onValueInputFragmentInteraction(Service.Product product, String amount, Beneficiary beneficiary, String phone, String productCode, String meterNumber, String meterName) {
        this.product =product;
        // The entered amount arrives formatted, so the naira sign and commas are removed and the
        // ends trimmed: "₦1,500" becomes "1500".
        this.amount = amount.replaceAll("₦","").replaceAll(",","").trim();
        this.beneficiary = beneficiary;
        this.meterNumber = meterNumber;
        // A null productCode keeps the product code from the previous input instead of clearing
        // it.
        if (productCode != null) {
            this.productCode = productCode;
        }

        this.phone = phone;
        this.meterName = meterName;
        pinValue = null;
        planValue = null;
        loadFragment(new AuthorizePinFragment());
    }


    @Override
    public void onAuthorizePinFragmentInteraction(String pin) {
        // Double.parseDouble(amount) needs the numeric text set by one of the input callbacks; the
        // parsed amount and the convenience fee go to the payment option step.
        userPin = Helper.preparePin(pin);
       loadFragment(PaymentOptionFragment.getInstance(beneficiary, Double.parseDouble(amount), convenienceFee));
    }

    @Override
    public void onPaymentOptionFragmentInteraction(PaymentOption option) {
        invalidateOptionsMenu();
        showPrintandCancle=true;
        // Bank account only shows a default message. Wallet pays at once with the static service;
        // both card options set is_vas_card_payment so an approved charge in fundWithCard goes on
        // to pay for the product. A linked card continues with SelectCardFragment, a new card with
        // MyCardEditActivity, whose result arrives in onActivityResult.
        switch (option) {
            case BANK_ACCOUNT:
                Helper.showDefaultMessage(this);
                break;
            case WALLET:
                is_vas_card_payment = false;
                pay(service);
                break;
            case LINKED_CARD:
                is_vas_card_payment = true;
                loadFragment(new SelectCardFragment());
                break;
            case DEBIT_CARD:
                is_vas_card_payment = true;
                Intent intent = new Intent(getApplicationContext(), MyCardEditActivity.class);
                startActivityForResult(intent, MyApplication.GET_CARD_REQUEST_CODE);

                break;
        }
    }

    @Override
    public void onLinkedFragmentInteraction(Card card) {
        // After a linked card is chosen, the CVV step comes next and reports back through
        // onCardPinInteraction.
        loadFragment(CvvCheckFragment.newInstance(card));
    }

    @Override
    public void onCardPinInteraction(Card card, String pin) {
        // The PIN is stored on the card object before charging. Without connectivity nothing
        // happens and no message is shown; otherwise the user must confirm in the dialog before
        // fundWithCard runs.
        card.pin = pin;
        if (Helper.hasInternetConnectivity(this)) {
            new AlertDialog.Builder(this)
                    .setTitle("Process Transaction")
                    .setMessage("Proceed with transaction?")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            fundWithCard(card);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null).show();
        }
    }

    void fundWithCard(Card card) {
        statusObject = new StatusObject(false);
        // The entered amount is recorded on the new status before the charge, so a declined result
        // still shows it.
        statusObject.setStatusAmount(Double.parseDouble(amount));
        DebitCardProcessor debitCardProcessor = new DebitCardProcessor(this, userPin);

        // The processor's response stream runs on the io scheduler and is delivered on the main
        // thread as LiveData, observed with this activity as owner before payWithLinkedCard starts
        // the charge.
        LiveData<TamsResponse> tamsResponseObserver = LiveDataReactiveStreams.fromPublisher(
                debitCardProcessor.getResponse().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        );
        tamsResponseObserver.observe(this, new Observer<TamsResponse>() {
            @Override
            public void onChanged(@Nullable TamsResponse response) {
                // Approved with is_vas_card_payment true continues with pay(product.name);
                // approved with it false reports a funded wallet. Any other result puts the
                // processor's message into the still unapproved status and shows it.
                if (response.getResult() == TamsResponse.Status.APPROVED) {
                    if (!is_vas_card_payment) {
                        statusObject.setStatus(true);
                        statusObject.statusReason = "Wallet has been funded";
                        is_vas_card_payment = false;
                        notifyTransactionResult();
                    } else {
                        pay(product.name);
                    }
                } else {
                    statusObject.statusReason = response.getMessage();
                    notifyTransactionResult();
                }
            }
        });
        // The amount is parsed and truncated to whole units before charging, so "1500.75" is
        // charged as 1500.
        debitCardProcessor.payWithLinkedCard((int) Double.parseDouble(amount), card);
    }

    void  notifyTransactionResult(){
        Log.i("vasStatusObject",new Gson().toJson(statusObject));
        // A notification mail is sent only for approved results; the status screen is shown in
        // both cases.
        if(statusObject.statusIsApproved()){
            EmailHandler.sendNotificationMail(this,statusObject);
        }
        showStatusResult();
    }
    void pay(String service) {
        Log.d("Feature...............", service);
        // The service name is kept in _service; authorizePayment then builds the request from the
        // product and input fields, not from this argument.
        _service = service;
        authorizePayment();
    }
    private void  authorizePayment( ){

        // Without connectivity it returns silently and no spinner appears. Otherwise the spinner
        // stays up until the response observer or the error watcher in onCreate dismisses it.
        if (Utilities.hasInternetConnectivity(this)) {
            showProgressDialog("Making Payment...", false);
            // The product's proxy code becomes the account type shown in the status text by
            // processData.
            meterType = product.proxyCode;
           // Sends the product request code, product code, phone, the payment type cash and the
           // PIN; the reply comes back through getLPaymentResponse.
           viewModel.makePayment(product.requestCode, productCode,phone,"cash" , userPin);

        }

    }
    @SuppressLint("LongLogTag")
    private void processData(ElectricityModel.PaymentResponse paymentResponse, String name) {

        // Turns the electricity reply into the status object and the receipt. Code 00 is the only
        // success: it fills the receipt and a detailed reason, and prepaid products also get a
        // token line; any other code uses the server message as the reason.
        dismissProgressDialog();

        Log.i("vasTest2", "vasTest2");
        Log.e("paymentResponse just arrived", new Gson().toJson(paymentResponse));
        // With no beneficiary the recipient is shown as Self.
        if (beneficiary != null) {
            statusObject.statusRecipient = beneficiary.getDisplayInfo();
        } else {
            statusObject.statusRecipient = "Self";
        }

        statusObject.statusService = product.name;


        Log.i("vasTest3", "vasTest3");
        if (paymentResponse.getResponseCode().trim().equals("00")) {

            Log.i("vasTest1", "vasTest1");
            String units;
            // Units come from the units field unless it is the text N/A, in which case unit_value
            // is used; KWH is appended either way, so 12.5 becomes 12.5KWH.
            if (!"N/A".equals(paymentResponse.getData().getUnits())){
                units = paymentResponse.getData().getUnits()+"KWH";
            }else {
                units =paymentResponse.getData().getUnit_value()+"KWH";
            }
            // space(date.length() + 6) counts the "DATE: " prefix, so 6 + 19 + 7 fills 32 columns.
            // The amount is centred by its printed text, the parsed double: "1500" prints as
            // "N1500.0" with 12 spaces on each side.
            String printed = "N" + Double.parseDouble(amount);
            toPrint = spaceadd(5) + name  + "\n"
                    + spaceadd(8) + "APPROVED" + "\n"
                    + "WID: " + walletId + "\n\n"
                    + "METER NO: " + meterNumber + "\n\n"
                    + "NAME: " + meterName + "\n\n"

                    + "REF: " + paymentResponse.getData().getReference() + "\n\n"
                    + "PAYMENT PLAN: " + paymentResponse.getData().getType()
                    + "\n\n"+ "TARIFF: " + paymentResponse.getData().getTariff()

                    + "\n\n" + "UNITS: " + units

                    + "\n\n" +"ADDRESS: " + paymentResponse.getData().getAddress()

                    + "\n\n" +"SEQUENCE: "+ paymentResponse.getData().getSequence()

                    + "\n\n" +"TRANSACTION REF : " + paymentResponse.getData().getReference()

                    + "\n\n" +"DATE: " + date + space(date.length() + 6) + newline
                    + starline + spaceadd(printed.length()) + printed + spaceadd(printed.length());

            // body_c is a star line followed by the server message in upper case, padded to the
            // next 32-column boundary.
            body_c =  starline + paymentResponse.getMessage().toUpperCase() + space(paymentResponse.getMessage().length());

            Log.e("paymentResponse about to", new Gson().toJson(paymentResponse));
            // The paid amount shown in the status text is read back from the reply, not taken from
            // the entered amount.
            double paidAmount = Double.parseDouble(String.valueOf( paymentResponse.getData().getAmount()));
            statusObject.statusReason = paymentResponse.getMessage() + "\n \n " + "Name :" + meterName + "\n \nAccount : " + meterNumber + "\n \nAccountType : " + meterType + "\n \nAmount Paid (NGN) : ₦" + paidAmount + "\n \nUnits(kwh) : " + units + "\n \n" +" Sequence : " + paymentResponse.getData().getSequence() + "\n \n" + " ADDRESS : " + paymentResponse.getData().getAddress() + "\n \n Ref : " + paymentResponse.getData().getReference();

            //PRINTING IF THE PRODUCT IS PREPAID;;
            if (product.proxyCode.equals("prepaid")){

                // Prepaid only: a token line is built and both the status text and the receipt are
                // rebuilt with it, replacing the versions above. The product matched by the exact
                // name in the condition gets its token through ikejaToken; every other product
                // prints the reply's token field.
                String ikejaToken;
                if (product.name.equals("Ikeja Electric Prepaid Token")){
                    ikejaToken =   ikejaToken(paymentResponse,product.name);
                }else {
                    ikejaToken = "TOKEN: " + paymentResponse.getData().getToken();
                }
                statusObject.statusReason = paymentResponse.getMessage() + "\n \n " + "Name :" + meterName + "\n \nAccount : " + meterNumber + "\n \nAccountType : " + meterType + "\n \nAmount Paid (NGN) : ₦" + paidAmount + "\n \nUnits(kwh) : " + units + "\n \n" +" Sequence : " + paymentResponse.getData().getSequence() + "\n \n" + " Ref : " + paymentResponse.getData().getReference() + "\n \n"+" Address : " + paymentResponse.getData().getAddress() + "\n \n " + ikejaToken + "\n ";


                toPrint = spaceadd(5) + name  + "\n"
                        + spaceadd(8) + "APPROVED" + "\n"
                        + "WID: " + walletId + "\n"
                        + "METER NO: " + meterNumber + "\n\n"
                        + "NAME: " + meterName + "\n\n"

                        + "REF: " + paymentResponse.getData().getReference() + "\n\n"
                       + ikejaToken + "\n\n"
                        + "PAYMENT PLAN: " + paymentResponse.getData().getType()
                        + "\n\n"+ "TARIFF: " + paymentResponse.getData().getTariff()

                        + "\n\n" + "UNITS(kwh): " + units

                        + "\n\n" +"ADDRESS: " + paymentResponse.getData().getAddress()

                        + "\n\n" +"SEQUENCE: "+ paymentResponse.getData().getSequence()

                        + "\n\n" +"TRANSACTION REF : " + paymentResponse.getData().getReference()

                        + "\n\n" +"DATE: " + date + space(date.length() + 6) + newline
                        + starline + spaceadd(printed.length()) + printed + spaceadd(printed.length());

                body_c =  starline + paymentResponse.getMessage().toUpperCase() + space(paymentResponse.getMessage().length());


            }




        } else {
            statusObject.statusReason = paymentResponse.getMessage();
        }
        Log.i("vasTestBError", "vasTestBError");
        // Approval is recorded only for the exact code 00; notifyTransactionResult then mails an
        // approved result and shows the status screen.
        statusObject.setStatus(paymentResponse.getResponseCode().equals("00"));
        Log.i("vasTestBNT", "vasTestBNT");
        notifyTransactionResult();
    }

//ikeja prepaid token
    private String ikejaToken(ElectricityModel.PaymentResponse paymentResponse, String name) {
        // Returns an empty string when the reply's token is empty. Otherwise it parses the token
        // list JSON, and each of the three slots that has both a token and a description
        // overwrites the one before, so the last filled slot wins: slots 1 and 2 filled give slot
        // 2's token. Gson returns null for a null or empty list string, and then the single token
        // field is used.
        String ikejaToken ="";
        if(!paymentResponse.getData().getToken().isEmpty()){
            ElectricityModel.TokenList tokens = new Gson().fromJson(paymentResponse.getData().getTokenList(),ElectricityModel.TokenList.class);
            if (tokens != null){

                if (tokens.getToken1() != null && tokens.getToken1_desc() != null){
                    ikejaToken = "TOKEN: " + tokens.getToken1() + "\n\n";
                }
                if (tokens.getToken2() != null && tokens.getToken2_desc() != null){
                    ikejaToken = "TOKEN: " + tokens.getToken2() + "\n\n";
                }
                if (tokens.getToken3() != null && tokens.getToken3_desc() != null){
                    ikejaToken = "TOKEN: " + tokens.getToken3() + "\n\n";
                }
            } else {
                ikejaToken =  "TOKEN: " + paymentResponse.getData().getToken() + "\n\n";
            }

        }

        return ikejaToken;
    }


    /**
     * Pays through the service wrapper directly rather than the view model. The account type is 0
     * unless the product name equals the postpaid name exactly, then 2; type 0 adds the token to
     * the status text and receipt.
     */
    private void authorizeAbujaPayment() {
        String accountType = "0";
        if (product.name.equals("Abuja Eletric Postpaid")) {
            accountType = "2";
        }

        showProgressDialog("Making Purchase...", false);
        // The request carries the wallet, user name, meter, amount, phone, product code, PIN,
        // payment type cash and fresh PFM data from getPfmData.
        AbujaModel.PurchaseDetails purchaseDetails=new AbujaModel.PurchaseDetails(wallet,userName,"1",accountType,meterNumber, Service.Type.ANDROID.toString(),phone,amount,productCode,userPin,"cash",getPfmData());
        Observable<AbujaModel.PurchaseResponse> response=payviceServices.abujaPayBill(purchaseDetails);
        Log.i("vasTest1","vasTest1");
        String finalMeterType = accountType;
        // The call runs on the io scheduler and its result is delivered on the main thread.
        response.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<AbujaModel.PurchaseResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(AbujaModel.PurchaseResponse response) {
                        dismissProgressDialog();

                        Log.i("vasTest2", "vasTest2");
                        if (beneficiary != null) {
                            statusObject.statusRecipient = beneficiary.getDisplayInfo();
                        } else {
                            statusObject.statusRecipient = "Self";
                        }

                        statusObject.statusService = product.name;


                        Log.i("vasTest3", "vasTest3");

                        // getError false means success; on failure only the description becomes
                        // the reason.
                        if (!response.getError()) {
                            Log.i("vasTest1", "vasTest1");
                            // Here amount is treated as hundredths: "150000" prints N1500.0. The
                            // padding counts the raw text plus the N, 6 + 1 = 7, so spaceadd gives
                            // 12 spaces on each side, whatever the printed figure's length.
                            toPrint = spaceadd(5) + "ABUJA" + "\n"
                                    + spaceadd(8) + "APPROVED" + "\n"
                                    + "WID: " + walletId + "\n\n"
                                    + "METER NO: " + response.getAccount() + "\n\n"
                                    + "NAME: " + response.getName() + "\n\n"
                                    + "REF: " + response.getReference() + "\n\n"
                                    + "PAYMENT PLAN: " + response.getType() + "\n\n"
                                    + "TARIFF: " + response.getTariff() + "\n\n"
                                    + "ADDRESS: " + response.getAddress() + "\n\n"
                                    + "TRANSACTION ID: " + response.getTransactionID()
                                    + "\n\n" + "DATE: " + date + space(date.length() + 6) + newline
                                    + starline + spaceadd(amount.length() + 1) + "N" + Double.parseDouble(amount) / 100 + spaceadd(amount.length() + 1);

                            body_c = starline + response.getMessage().toUpperCase() + space(response.getMessage().length());


                            // The amount paid from the reply is also divided by 100, so "250000"
                            // shows ₦2500.0.
                            double total2 = Double.parseDouble(response.getAmountPaid()) / 100;
                            statusObject.statusReason =  response.getDescription() + "\n \n " + "Name :" + response.getMessage() + "\n \nAccount : " + response.getAccount() + "\n \nAccountType : " + response.
                                    getType() + "\n \nAmount Paid (NGN) : ₦" + total2 + "\n \nUnits : ₦" + response.getUnits() + "\n \n" + " Transaction Id : " + response.getTransactionID();
                            // Account type 0 rebuilds the status text and receipt with the token,
                            // replacing the versions just built.
                            if (finalMeterType.equals("0")){
                                statusObject.statusReason =  response.getDescription() + "\n \n " + "Name :" + response.getMessage() + "\n \nAccount : " + response.getAccount() + "\n \nAccountType : " + response.
                                        getType() + "\n \nAmount Paid (NGN) : ₦" + total2 + "\n \nToken : " + response.getToken() + "\n ";

                                toPrint = spaceadd(5) + "ABUJA" + "\n"
                                        + spaceadd(8) + "APPROVED" + "\n"
                                        + "WID: " + walletId + "\n"
                                        + "METER NO: " + response.getAccount() + "\n\n"
                                        + "NAME: " + response.getName() + "\n\n"
                                        + "REF: " + response.getReference() + "\n\n"
                                        + "TOKEN: " + response.getToken()
                                        + "\n\n" + "PAYMENT PLAN: " + response.getType()
                                        + "\n\n" + "TARIFF: " + response.getTariff() + "\n\n"
                                        + "ADDRESS: " + response.getAddress()
                                        + "\n\n" + "TRANSACTION ID: " + response.getTransactionID()
                                        + "\n\n" + "DATE: " + date + space(date.length() + 6) + newline
                                        + starline + spaceadd(amount.length() + 1) + "N" + Double.parseDouble(amount) / 100 + spaceadd(amount.length() + 1);

                                body_c = starline + response.getMessage().toUpperCase() + space(response.getMessage().length());


                            }


                        } else {
                            statusObject.statusReason = response.getDescription();
                        }

                        Log.i("vasTestBError", "vasTestBError");
                        statusObject.setStatus(!response.getError());
                        Log.i("vasTestBNT", "vasTestBNT");
                        notifyTransactionResult();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error only records the reason and dismisses the spinner; no status
                        // screen is loaded and no mail is sent.
                        Log.i("vasTestError", "vasTestError");
                        statusObject.statusReason = e.getMessage();
                        e.printStackTrace();
                        dismissProgressDialog();

                    }

                    @Override
                    public void onComplete() {

                    }


                });
    }

    /**
     * Same flow as authorizeAbujaPayment with this provider's request: prepaid unless the product
     * name equals the postpaid name exactly. The request also carries the terminal ID, password,
     * meter name and client reference.
     */
    private void authorizePortharcourtPayment() {
        String accountType = "prepaid";
        if ("Portharcourt Eletric Postpaid".equals(product.name)) {

            accountType = "postpaid";
        }
        showProgressDialog("Making Purchase...", false);

        PortharcourtModel.purchaseDetails purchaseDetails = new PortharcourtModel.purchaseDetails(terminalID, wallet, userName, password,
                userPin, accountType, Service.Type.ANDROID.toString(), meterNumber, amount, phone, productCode, meterName,"cash", clientReference,getPfmData());

        Observable<PortharcourtModel.purchaseResponse> response = payviceServices.portharcourtPayBill(purchaseDetails);
        String finalAccountType = accountType;
        response.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<PortharcourtModel.purchaseResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(PortharcourtModel.purchaseResponse response) {
                        dismissProgressDialog();
                        Log.d("Portharcourt Response :", new Gson().toJson(response, PortharcourtModel.purchaseResponse.class));
                        Log.d("Portharcourt Response :", new Gson().toJson(response));

                        if (beneficiary != null) {
                            statusObject.statusRecipient = beneficiary.getDisplayInfo();
                        } else {
                            statusObject.statusRecipient = "Self";
                        }

                        statusObject.statusService = product.name;

                        if (!response.getError()) {

                            toPrint = spaceadd(12) + "PORTHARCOURT" + "\n"
                                    + spaceadd(8) + "APPROVED" + "\n"
                                    + "WID: " + walletId + "\n"
                                    + "METER NO: " + response.getAccount() + "\n"
                                    + "NAME: " + response.getName() + "\n"
                                    + "REF: " + response.getReference() + "\n"
                                    + "PAYMENT PLAN: " + response.getType() + "\n"
                                    + "ARREARS: " + response.getArrears() + "\n"
                                    + "ADDRESS: " + response.getAddress() + "\n"
                                    + "TRANSACTION ID: " + response.getTransactionID()
                                    + "\n" + "DATE: " + date + space(date.length() + 6) + newline
                                    + starline + spaceadd(amount.length() + 1) + "N" + Double.parseDouble(amount) / 100 + spaceadd(amount.length() + 1);

                            body_c = starline + response.getMessage().toUpperCase() + space(response.getMessage().length());

                            // The status text reads the first entry of the reply's details list as
                            // the energy value, so a success reply needs at least one entry; the
                            // prepaid text below also reads the second entry as VAT, so it needs
                            // two.
                            statusObject.statusReason = response.getDescription() + "\n \n " + "Name :" + response.getName() + "\n \nAccount : " + response.getAccount() + "\n \nAccountType : " + response.
                                    getType() + "\n \nUnit Value : " + response.getUnit_value() + "\n \nAmount : ₦" + response.getAmount() + "\n \nEnergy Value (NGN) : ₦" + response.getDetails().get(0).getAMOUNT() + "\n \n" + " Date :" + response.getPaymentDate() + "\n \n" + " Transaction Id : " + response.getTransactionID() ;

                            // Prepaid replaces the status text and receipt with versions that add
                            // VAT and the token.
                            if (finalAccountType.equals("prepaid")) {
                                statusObject.statusReason = response.getDescription() + "\n \n " + "Name :" + response.getName() + "\n \nAccount : " + response.getAccount() + "\n \nAccountType : " + response.
                                        getType() + "\n \nUnit Value : " + response.getUnit_value() + "\n \nAmount : ₦" + response.getAmount() + "\n \nEnergy Value (NGN) : ₦" +
                                        response.getDetails().get(0).getAMOUNT() + "\n \nVAT(NGN) : ₦" + response.getDetails().get(1).getAMOUNT() +"\n \n" + " Date :" + response.getPaymentDate() + "\n \nToken : " + response.getToken() + "\n \n Transaction Id : " + response.getTransactionID();

                                toPrint = spaceadd(12) + "PORTHARCOURT" + "\n"
                                        + spaceadd(8) + "APPROVED" + "\n"
                                        + "WID: " + walletId + "\n"
                                        + "METER NO: " + response.getAccount() + "\n"
                                        + "NAME: " + response.getName() + "\n"
                                        + "REF: " + response.getReference() + "\n"
                                        + "PAYMENT PLAN: " + response.getType() + "\n"
                                        + "ARREARS: " + response.getArrears() + "\n"
                                        + "TOKEN: " + response.getToken() + "\n"
                                        + "ADDRESS: " + response.getAddress() + "\n"
                                        + "TRANSACTION ID: " + response.getTransactionID()
                                        + "\n" + "DATE: " + date + space(date.length() + 6) + newline
                                        + starline + spaceadd(amount.length() + 1) + "N" + Double.parseDouble(amount) / 100 + spaceadd(amount.length() + 1);

                                body_c = starline + response.getMessage().toUpperCase() + space(response.getMessage().length());

                            }


                        } else {
                            statusObject.statusReason = response.getDescription();
                        }

                        statusObject.setStatus(!response.getError());
                        notifyTransactionResult();
                    }

                    @Override
                    public void onError(Throwable e) {
                        statusObject.statusReason = e.getMessage();
                        dismissProgressDialog();
                        Log.d("Portharcourt Response :", new Gson().toJson(statusObject.statusReason));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Same request-and-subscribe pattern; this handler leaves the recipient and service of the
     * status object as they were.
     */
    private void authorizeIbadanPayment() {
        String accountType = "prepaid";
        if ("Ibadan Eletric Postpaid".equals(product.name)) {

            accountType = "postpaid";
        }
        showProgressDialog("Making Purchase..", false);
        IbadanModel.IbPayRequest ibPayRequest  ;

            ibPayRequest = new IbadanModel.IbPayRequest(wallet, userName, password, userPin, accountType,
                    Service.Type.ANDROID.toString(), meterNumber, amount, phone, productCode, meterName,"cash", clientReference,getPfmData());

        Observable<IbadanModel.IbPayResponse> response = payviceServices.ibadanPayBill(ibPayRequest);
        String finalAccountType = accountType;
        response.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<IbadanModel.IbPayResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(IbadanModel.IbPayResponse response) {
                        dismissProgressDialog();


                        if (!response.getError()) {

                            // This postpaid receipt prints the amount undivided: "1500" gives
                            // N1500.0.
                            toPrint = spaceadd(6) + "IBADAN" + "\n"
                                    + spaceadd(8) + "APPROVED" + "\n"
                                    + "WID: " + walletId + "\n"
                                    + "NAME: " + response.getName() + "\n"
                                    + "REF: " + response.getReference() + "\n"
                                    + "PAYMENT PLAN: Postpaid" + "\n"
                                    + "TRANSACTION ID: " + response.getTransactionID()
                                    + "\n" + "DATE: " + date + space(date.length() + 6) + newline
                                    + starline + spaceadd(amount.length() + 1) + "N" + Double.parseDouble(amount) + spaceadd(amount.length() + 1);

                            body_c = starline + response.getMessage().toUpperCase() + space(response.getMessage().length());


                            // Integer.parseInt(amount) / 100 is integer division, so "1550" shows
                            // 15; amount text with a decimal point makes parseInt throw.
                            statusObject.statusReason = "\n \n " + "Name :" + response.getName() + "\n \nAccount : " + response.getAccount() + "\n \nAccountType : " + response.
                                    getType() + "\n \nUnit Value : " + response.getTokenDetailsKWH() + "\n \nAmount : ₦" + String.valueOf((Integer.parseInt(amount)) / 100) + "\n \n" + " Transaction Id : " + response.getTransactionID();
                            // accountType only ever holds one of two literals, and equal literals
                            // are the same interned object, so this reference comparison is true
                            // exactly when the prepaid literal was kept.
                            if (finalAccountType == "prepaid") {
                                statusObject.statusReason = "\n \n " + "Name :" + response.getName() + "\n \nAccount : " + response.getAccount() + "\n \nAccountType : " + response.
                                        getType() + "\n \nToken : " + response.getToken() + "\n \nUnit Value : " + response.getUnit_value() + "\n \nAmount : ₦" + response.getTokenDetailsAmount() + "\n \n" + " Transaction Id : " + response.getTransactionID();

                                toPrint = spaceadd(6) + "IBADAN" + "\n"
                                        + spaceadd(8) + "APPROVED" + "\n"
                                        + "WID: " + walletId + "\n"
                                        + "NAME: " + response.getName() + "\n"
                                        + "REF: " + response.getReference() + "\n"
                                        + "TOKEN: " + response.getToken() + "\n"
                                        + "PAYMENT PLAN: Prepaid" + "\n"
                                        + "TRANSACTION ID: " + response.getTransactionID()
                                        + "\n" + "DATE: " + date + space(date.length() + 6) + newline
                                        + starline + spaceadd(amount.length() + 1) + "N" + Double.parseDouble(amount) / 100 + spaceadd(amount.length() + 1);

                                body_c = starline + response.getMessage().toUpperCase() + space(response.getMessage().length());

                            }


                        } else {
                            statusObject.statusReason = response.getMessage();
                        }

                        statusObject.setStatus(!response.getError());
                        notifyTransactionResult();
                    }

                    @Override
                    public void onError(Throwable e) {
                        statusObject.statusReason = e.getMessage();
                        dismissProgressDialog();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void authorizeIkejaPayment() {
        // Only the two exact product names build a request; any other name leaves response null
        // and the subscribe call below throws. Postpaid sends beneficiary.getData() as the
        // account, so a beneficiary must be set.
        Observable<IkejaModel.IkejaPayResponse> response = null;
        String service = "";


        Log.d("product.name........", product.name);
        if (product.name.equals("Ikeja Electric Prepaid Token")) {
            service = "token";
            IkejaModel.IkejaPayDetailsPrepaid paymentDetailsPrepaid = new IkejaModel.IkejaPayDetailsPrepaid(wallet, wallet, userName,
                    password, meterNumber, amount, phone, userPin, "getcus", "vend",
                    "token", MyApplication.getSessionKey(), Service.Type.ANDROID.toString(),getPfmData());
            response = payviceServices.IkejaPayBillPrepaid(paymentDetailsPrepaid);
        } else if (product.name.equals("Ikeja Electric Postpaid")) {
            service = "postpaid";

            IkejaModel.IkejaPayDetailsPostPaid paymentDetailsPostPaid = new IkejaModel.IkejaPayDetailsPostPaid(wallet, wallet, userName,
                    password, beneficiary.getData(), amount, "070", userPin, "getcus", "pay",
                    "postpaid", MyApplication.getSessionKey(), Service.Type.ANDROID.toString(),getPfmData());
            response = payviceServices.IkejaPayBillPostPaid(paymentDetailsPostPaid);
        }


        // The spinner is shown after the request is built, so an exception while building it
        // leaves no spinner up.
        showProgressDialog("Making Purchase...", false);
        String finalService = service;
        response.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<IkejaModel.IkejaPayResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(IkejaModel.IkejaPayResponse response) {
                        dismissProgressDialog();

                        if (beneficiary != null) {
                            statusObject.statusRecipient = beneficiary.getDisplayInfo();
                        } else {
                            statusObject.statusRecipient = "Self";
                        }

                        statusObject.statusService = product.name;

                        if (!response.getError()) {

                            toPrint = spaceadd(5) + "IKEJA" + "\n"
                                    + spaceadd(8) + "APPROVED" + "\n"
                                    + "WID: " + walletId + "\n\n"
                                    + "NAME: " + response.getPayer() + "\n\n"
                                    + "ADDRESS: " + response.getAddress() + "\n\n"
                                    + "REF: " + response.getRef() + "\n\n"
                                    + "PAYMENT PLAN: Postpaid" + "\n\n"
                                    + "TRANSACTION ID: " + response.getTransactionID()
                                    + "\n\n" + "DATE: " + date + space(date.length() + 6) + newline
                                    + starline + spaceadd(amount.length() + 1) + "N" + Double.parseDouble(amount) + spaceadd(amount.length() + 1);

                            body_c = starline + response.getMessage().toUpperCase() + space(response.getMessage().length());

                            // The postpaid status text shows amount as entered, not divided by
                            // 100.
                            statusObject.statusReason = response.getMessage() + "\n \n " + "Name :" + response.getPayer() + "\n \n Amount : ₦" + amount + "\n \n Date :" + response.getDate() + "\n \n  Address : " + response.getAddress()  + "\n \n Transaction Id : " + response.getTransactionID();
                            // finalService holds one of the literals assigned above, so the
                            // reference comparison matches the token case.
                            if (finalService == "token") {

                                statusObject.statusReason = (response.getMessage() + "\n \n " + "Name :" + response.getPayer() + "\n \nAmount : ₦" + amount + "\n \n Token  : " + response.getToken() + "\n \n Unit Value: " + response.getUnit_value() + "\n \n Unit : " + response.getUnit() + "\n \n Date :" + response.getDate() + "\n \n  Address : " + response.getAddress()+"\n \nTransaction Id : " + response.getTransactionID());

                                toPrint = spaceadd(5) + "IKEJA" + "\n"
                                        + spaceadd(8) + "APPROVED" + "\n"
                                        + "\n"
                                        + "WID: " + walletId + "\n\n"
                                        + "NAME: " + response.getPayer() + "\n\n"
                                        + "ADDRESS: " + response.getAddress() + "\n\n"
                                        + "REF: " + response.getRef() + "\n\n"
                                        + "PAYMENT PLAN: Prepaid" + "\n\n"
                                        + "TOKEN: " + response.getToken() + "\n\n"
                                        + "TRANSACTION ID: " + response.getTransactionID()
                                        + "\n\n" + "DATE: " + date + space(date.length() + 6) + newline
                                        + starline + spaceadd(amount.length() + 1) + "N" + Double.parseDouble(amount) + spaceadd(amount.length() + 1);

                                body_c = starline + response.getMessage().toUpperCase() + space(response.getMessage().length());

                            }
                        } else {
                            statusObject.statusReason = response.getMessage();
                        }

                        statusObject.setStatus(!response.getError());
                        notifyTransactionResult();
                    }

                    @Override
                    public void onError(Throwable e) {
                        statusObject.statusReason = e.getMessage();
                        dismissProgressDialog();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Same pattern for this provider: prepaid unless the product name equals the postpaid name
     * exactly; the request also carries the meter name, PIN and client reference.
     */
    public void authorizeEnuguPayment() {
        String accountType = "prepaid";
        if ("Enugu Eletric Postpaid".equals(product.name)) {

            accountType = "postpaid";
        }
        showProgressDialog("Making Purchase...", false);
        EnuguModel.PayRequest enuguPayRequest  ;

            enuguPayRequest = new EnuguModel.PayRequest(wallet, userName, password, accountType,
                    Service.Type.ANDROID.toString(), meterNumber, amount, phone, productCode, meterName,"cash", userPin, clientReference,getPfmData());

        Observable<EnuguModel.PayResponse> response = payviceServices.EnuguElectricPayment(enuguPayRequest);
        String finalAccountType = accountType;
        response.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<EnuguModel.PayResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(EnuguModel.PayResponse response) {
                        dismissProgressDialog();

                        if (beneficiary != null) {
                            statusObject.statusRecipient = beneficiary.getDisplayInfo();
                        } else {
                            statusObject.statusRecipient = "Self";
                        }

                        statusObject.statusService = product.name;


                        if (!response.getError()) {

                            // The receipt divides amount by 100, so "150000" prints N1500.0.
                            toPrint = spaceadd(5) + "ENUGU" + "\n"
                                    + spaceadd(8) + "APPROVED" + "\n"
                                    + "WID: " + walletId + "\n\n"
                                    + "METER NO: " + response.getAccount() + "\n\n"
                                    + "NAME: " + response.getName() + "\n\n"
                                    + "REF: " + response.getReference() + "\n\n"
                                    + "PAYMENT PLAN: " + response.getType() + "\n\n"
                                    + "TARIFF: " + response.getTariff() + "\n\n"
                                    + "ARREARS: " + response.getArrears() + "\n\n"
                                    + "INVOICE NUMBER: " + response.getInvoiceNumber() + "\n\n"
                                    + "UNIT VALUE: " + response.getUnit_value() + "\n\n"
                                    + "ADDRESS: " + response.getAddress() + "\n\n"
                                    + "TRANSACTION ID: " + response.getTransactionID()
                                    + "\n\n" + "DATE: " + date + space(date.length() + 6) + newline
                                    + starline + spaceadd(amount.length() + 1) + "N" + Double.parseDouble(amount) / 100 + spaceadd(amount.length() + 1);

                            body_c = starline + response.getMessage().toUpperCase() + space(response.getMessage().length());

                            statusObject.statusReason = response.getMessage() + "\n \n " + "Name :" + response.getName() + "\n \nAccount : " + response.getAccount() + "\n \nAccountType : " + response.
                                    getType() + "\n \nAmount : ₦" + String.valueOf(Double.parseDouble(amount) / 100) + "\n \n" + " Address : " +  response.getAddress() + "\n \n" + " Transaction Id : " + response.getTransactionID();
                            // Prepaid rebuilds the receipt with a token line between tariff and
                            // arrears.
                            if (finalAccountType == "prepaid") {
                                toPrint = spaceadd(5) + "ENUGU" + "\n"
                                        + spaceadd(8) + "APPROVED" + "\n"
                                        + "WID: " + walletId + "\n"
                                        + "METER NO: " + response.getAccount() + "\n\n"
                                        + "NAME: " + response.getName() + "\n\n"
                                        + "REF: " + response.getReference() + "\n\n"
                                        + "PAYMENT PLAN: " + response.getType() + "\n\n"
                                        + "TARIFF: " + response.getTariff() + "\n\n"
                                        + "TOKEN: " + response.getToken() + "\n\n"
                                        + "ARREARS: " + response.getArrears() + "\n\n"
                                        + "INVOICE NUMBER: " + response.getInvoiceNumber() + "\n\n"
                                        + "UNIT VALUE: " + response.getUnit_value() + "\n\n"
                                        + "ADDRESS: " + response.getAddress() + "\n\n"
                                        + "TRANSACTION ID: " + response.getTransactionID()
                                        + "\n\n" + "DATE: " + date + space(date.length() + 6) + newline
                                        + starline + spaceadd(amount.length() + 1) + "N" + Double.parseDouble(amount) / 100 + spaceadd(amount.length() + 1);

                            }
                            body_c = starline + response.getMessage().toUpperCase() + space(response.getMessage().length());

                            statusObject.statusReason = response.getMessage() + "\n \n " + "Name :" + response.getName() + "\n \nAccount : " + response.getAccount() + "\n \nAccountType : " + response.
                                    getType() + "\n \nAmount : ₦" + String.valueOf(Double.parseDouble(amount) / 100) + "\n \nToken : " + response.getToken() + "\n \n Address : " + response.getAddress() + "\n \n Transaction Id : "  + response.getTransactionID();
                        } else {
                            statusObject.statusReason = response.getDescription();
                        }

                        statusObject.setStatus(!response.getError());
                        notifyTransactionResult();
                    }

                    @Override
                    public void onError(Throwable e) {
                        statusObject.statusReason = e.getMessage();
                        dismissProgressDialog();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Postpaid only for the exact postpaid product name. Unlike the other provider methods, an
     * error here also goes through notifyTransactionResult, so the status screen shows the error
     * message as the reason.
     */
    public void authorizeEkoPayment() {

        Log.d("product.name........", product.name);
        String accountType = "prepaid";
        if (product.name.equals("Eko Electricity DC Postpaid")) {
            accountType = "postpaid";
        }
        EkoModel.EkoPayDetails ekoPayDetails = new EkoModel.EkoPayDetails(meterNumber, accountType, amount, wallet, phone, userID , "cash" , password, userPin, Service.Type.ANDROID.toString(), clientReference,getPfmData());
        Observable<EkoModel.EkoPayResponse> response = payviceServices.EkoPayBill(ekoPayDetails);


        showProgressDialog("Making Purchase...", false);
        String finalService = accountType;
        response.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<EkoModel.EkoPayResponse>() {


                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(EkoModel.EkoPayResponse response) {
                        dismissProgressDialog();
                        if (beneficiary != null) {
                            statusObject.statusRecipient = beneficiary.getDisplayInfo();
                        } else {
                            statusObject.statusRecipient = "Self";
                        }

                        statusObject.statusService = product.name;


                        if (!response.getError()) {

                            // This receipt prints the amount undivided: "1500" gives N1500.0 with
                            // spaceadd(5), 13 spaces, on each side.
                            toPrint = spaceadd(3) + "EKO" + "\n"
                                    + spaceadd(8) + "APPROVED" + "\n"
                                    + "WID: " + walletId + "\n\n"
                                    + "METER NO: " + response.getCustomerMeterNumber() + "\n\n"
                                    + "NAME: " + response.getPayer() + "\n\n"
                                    + "REF: " + response.getRef() + "\n\n"
                                    + "PAYMENT PLAN: " + response.getAccount_type() + "\n\n"
                                    + "ADDRESS: " + response.getAddress() + "\n\n"
                                    + "TRANSACTION ID: " + response.getTransactionID()
                                    + "\n\n" + "DATE: " + date + space(date.length() + 6) + newline
                                    + starline + spaceadd(amount.length() + 1) + "N" + Double.parseDouble(amount) + spaceadd(amount.length() + 1);

                            body_c = starline + response.getMessage().toUpperCase() + space(response.getMessage().length());

                            statusObject.statusReason = response.getMessage() + "\n \n " + "Name :" + response.getPayer() + "\n \n" + " AccountType :" + response.
                                    getAccount_type() + "\n \nAmount : ₦" + String.valueOf(Double.parseDouble(amount)) + "\n \n" + " Address  :" + response.getAddress() + "\n \n" + " Date :" + response.getDate() + "\n \n" + "Transaction Id "  + response.getTransactionID();
                            if (finalService == "prepaid") {
                                toPrint = spaceadd(3) + "EKO" + "\n"
                                        + spaceadd(8) + "APPROVED" + "\n"
                                        + "WID: " + walletId + "\n\n"
                                        + "METER NO: " + response.getCustomerMeterNumber() + "\n\n"
                                        + "NAME: " + response.getPayer() + "\n\n"
                                        + "REF: " + response.getRef() + "\n\n"
                                        + "PAYMENT PLAN: " + response.getAccount_type() + "\n\n"
                                        + "ADDRESS: " + response.getAddress() + "\n\n"
                                        + "TOKEN: " + response.getToken() + "\n\n"
                                        + "TRANSACTION ID: " + response.getTransactionID()
                                        + "\n\n" + "DATE: " + date + space(date.length() + 6) + newline
                                        + starline + spaceadd(amount.length() + 1) + "N" + Double.parseDouble(amount) + spaceadd(amount.length() + 1);

                            }
                            body_c = starline + response.getMessage().toUpperCase() + space(response.getMessage().length());

                            statusObject.statusReason = response.getMessage() + "\n \n " + "Name :" + response.getPayer() + "\n \n" + " AccountType :" + response.
                                    getAccount_type() + "\n \nAmount : ₦" + String.valueOf(Double.parseDouble(amount)) + "\n \n" + " Token :" + response.getToken() + "\n \n" + " Date :" + response.getDate() + "\n \n" + " Address  :" + response.getAddress()  + "\n \n" + "Transaction Id "  + response.getTransactionID();

                        } else {
                            statusObject.statusReason = response.getMessage();
                        }
                        statusObject.setStatus(!response.getError());
                        notifyTransactionResult();

                    }

                    @Override
                    public void onError(Throwable e) {
                        statusObject.statusReason = e.getMessage();
                        dismissProgressDialog();

                        notifyTransactionResult();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Static, so the value is shared by every instance of this activity and outlives it; onCreate
     * overwrites it only when the intent carries SERVICE.
     */
    static String service;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Handles three kinds of result: a new card from MyCardEditActivity, a Bluetooth device
        // pick and the Bluetooth enable prompt.
        super.onActivityResult(requestCode, resultCode, data);

        // A card is built only when the edit screen returned OK with an expiry. The expiry must
        // contain a slash, as in MM/YY, which splits into month and year; without a slash index 1
        // does not exist and the split throws.
        if (requestCode == MyApplication.GET_CARD_REQUEST_CODE && resultCode == Activity.RESULT_OK && data.getStringExtra("card_expiry") != null) {
            String card_holder_name = data.getStringExtra("card_holder_name");
            String card_number = data.getStringExtra("card_number");
            String card_expiry = data.getStringExtra("card_expiry");
            String card_cvv = data.getStringExtra("card_cvv");
            Card card = new Card();
            card.cardHolder = card_holder_name;
            card.PAN = card_number;
            card.CVV = card_cvv;
            card.expiryMonth = card_expiry.split("\\/")[0];
            card.expiryYear = card_expiry.split("\\/")[1];

            // The new card joins the linked-card path at the CVV step.
            loadFragment(CvvCheckFragment.newInstance(card));
        }
        if (requestCode == 1002) {
            super.onActivityResult(requestCode, resultCode, data);


        }
        if (requestCode == BluetoothPrinter.REQUEST_CONNECT_DEVICE) {

            // The connecting flag is cleared first; on OK the chosen device address is connected,
            // and a connection failure is only logged. A cancelled pick disconnects Bluetooth.
            bluetoothPrinter.connectPrinterStatus(false);

            if (resultCode == Activity.RESULT_OK) {

                String address = data.getExtras().getString(BluetoothActivity.EXTRA_DEVICE_ADDRESS);

                try {
                    bluetoothPrinter.connectPrinter(address);
                } catch (Exception e) {

                    Log.e("okh", "Bluetooth Exception");
                }

            } else {
                bluetoothPrinter.disConnecteBluetooth();

            }
        }

        if (requestCode == BluetoothPrinter.REQUEST_ENABLE_BT) {

            // On OK the printer is connected unless it already is; a refusal shows a message and
            // asks to enable Bluetooth again.
            if (resultCode == Activity.RESULT_OK) {

                bluetoothPrinter.showSnackBar("Bluetooth Enabled.");

                if (!bluetoothPrinter.isPrinterConnected()) {
                    bluetoothPrinter.connectPrinterStatus(true);
                    bluetoothPrinter.bluetoothConnect();
                }

            } else {

                bluetoothPrinter.showSnackBar("Bluetooth not connected");
                bluetoothPrinter.bluetoothEnable();
            }
        }
    }


    private void printContent(String string) {

        // While Bluetooth is not connected the text is dropped and Bluetooth is started instead,
        // so the user must press print again once a printer is connected.
        if (!bluetoothPrinter.isBluetoothConnected()) {
            bluetoothPrinter.startBluetooth();
        } else {
            bluetoothPrinter.printContent(string);
        }
    }

    // Spaces that pad text of the given length to the end of a 32-column printer line
    private String space(int length) {

        spaces = "";

        // Bands: under 32 pads to 32, 32 to 64 pads to 64, over 64 pads to 96. The date line
        // counts 6 + 19 = 25 and gets 7 spaces; length 40 gets 24; length 70 gets 26; length 32
        // falls in the middle band and gets 32; 96 or more gets none.
        if (32 > length) {

            for (int i = 0; i < (32 - length); i++) {
                spaces += " ";
            }
        } else if (length > 64) {

            for (int i = 0; i < (96 - length); i++) {
                spaces += " ";
            }
        } else {

            for (int i = 0; i < (64 - length); i++) {
                spaces += " ";
            }
        }

        return spaces;
    }

    // Half of the padding, used on both sides to center text of the given length
    private String spaceadd(int length) {

        spacesadd = "";

        // Integer division rounds down: spaceadd(5) is 13 and spaceadd(8) is 12, so an odd
        // remainder leaves the centred line one column short of 32. From 32 up it halves the
        // distance to 64, and from 64 up the loop never runs and it returns an empty string.
        if (32 > length) {

            for (int i = 0; i < (32 - length) / 2; i++) {
                spacesadd += " ";
            }
        } else {

            for (int i = 0; i < (64 - length) / 2; i++) {
                spacesadd += " ";
            }
        }

        return spacesadd;
    }



    Map<String, String> getVasPaymentParams() {
        // Builds the form fields for a pin or plan purchase. Because the pin and plan callbacks
        // clear each other's value, at most one block adds value and no, and with neither the map
        // carries no value or count. It needs context from onCreate and a non-null beneficiary,
        // whose data is sent as phoneno.
        String appAction = context.getString(R.string.tams_webapi_action);
        Map<String, String> params = new HashMap<>();
        params.put("action", appAction);
        params.put("amount", amount);
        params.put("control", "");
        params.put("pin", userPin);
        params.put("phoneno", beneficiary.getData());

        params.put("network", product.requestCode);
        params.put("termid", terminalID);
        params.put("userid", userId);
        params.put("op", "EXCHANGE");


        if (pinValue != null && quantity > 0) {
            params.put("value", "" + pinValue.value);
            params.put("no", "" + quantity);
        }

        if (planValue != null && period > 0) {
            params.put("value", "" + planValue.value);
            params.put("no", "" + period);
        }

        // The convenience fee is sent as text, "0" with the field's initial value.
        params.put("convenience", ""+convenienceFee);

        return params;
    }

    /**
     * Both overloads change the one dialog created in onCreate, so the last call's message and
     * cancelable flag win; the work is handed to Helper.runOnUiThread.
     */
    void showProgressDialog(final String title, final String message, final boolean cancelable) {
        Helper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.setTitle(title);
                progressDialog.setMessage(message);
                progressDialog.setCancelable(cancelable);
                progressDialog.show();
            }
        });
    }



    void showProgressDialog(final String message, final boolean cancelable) {
        Helper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.setMessage(message);
                progressDialog.setCancelable(cancelable);
                progressDialog.show();
            }
        });
    }

    void dismissProgressDialog() {
        Helper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checks for null before dismissing; several paths dismiss more than once for one
                // payment, such as the response observer in onCreate followed by processData.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    void showStatusResult() {
        // Dismisses the spinner, then pushes StatusFragment with the current status object; once
        // that is the current fragment, back and home close the activity.
        dismissProgressDialog();
        Helper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadFragment(StatusFragment.getInstance(statusObject));
            }
        });
    }

    Pfm getPfmData() {
        // Builds PFM data from a device state and a journal labelled Electricity; each provider
        // request calls this and so carries freshly generated data.
        PfmStateGenerator pfmStateGenerator = new PfmStateGenerator(this);
        State pfmState = pfmStateGenerator.generateState();
        PfmJournalGenerator pfmJournalGenerator = new PfmJournalGenerator(null, null, false, "",null);
        Journal pfmJournal = pfmJournalGenerator.generateJournal("Electricity");
        return new Pfm(pfmState, pfmJournal);
    }
}
