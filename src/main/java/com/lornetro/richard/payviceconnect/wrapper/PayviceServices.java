/*
 * Serialises request objects with Gson and hands each JSON body, with a full URL, to a matching
 * process object that returns an RxJava Observable. One shared instance holds two base addresses,
 * which every getInstance call reloads from stored settings. Each public method appends its own
 * path to one of them. A static test flag, set only by the two-argument getInstance, moves a few
 * payment calls onto alternate test paths. The transfer and withdrawal payment calls also send a
 * nonce and a SHA-512 signature in extra headers. Private helpers read charging, network and cell
 * data through the static context.
 */
package com.lornetro.richard.payviceconnect.wrapper;
import com.quavirex.payvice.util.Prefs;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.CellInfoGsm;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.google.gson.Gson;
import com.lornetro.richard.payviceconnect.Processes.AbujaProcess;
import com.lornetro.richard.payviceconnect.Processes.AirtimeProcesss;
import com.lornetro.richard.payviceconnect.Processes.DataProcess;
import com.lornetro.richard.payviceconnect.Processes.DstvProcess;
import com.lornetro.richard.payviceconnect.Processes.EkoProcess;
import com.lornetro.richard.payviceconnect.Processes.EnuguProcess;
import com.lornetro.richard.payviceconnect.Processes.GenesisProcess;
import com.lornetro.richard.payviceconnect.Processes.HistoryProcess;
import com.lornetro.richard.payviceconnect.Processes.IbdcProcess;
import com.lornetro.richard.payviceconnect.Processes.IkejaProcess;
import com.lornetro.richard.payviceconnect.Processes.PortharcourtProcess;
import com.lornetro.richard.payviceconnect.Processes.RequeryProcess;
import com.lornetro.richard.payviceconnect.Processes.SessionKeyProcess;
import com.lornetro.richard.payviceconnect.Processes.SmileProcess;
import com.lornetro.richard.payviceconnect.Processes.StartimesProces;
import com.lornetro.richard.payviceconnect.Processes.ViceBankingProcess;
import com.lornetro.richard.payviceconnect.model.AbujaModel;
import com.lornetro.richard.payviceconnect.model.AirtimeModel;
import com.lornetro.richard.payviceconnect.model.DataModel;
import com.lornetro.richard.payviceconnect.model.DstvModel;
import com.lornetro.richard.payviceconnect.model.EkoModel;
import com.lornetro.richard.payviceconnect.model.EnuguModel;
import com.lornetro.richard.payviceconnect.model.Genesis;
import com.lornetro.richard.payviceconnect.model.HistoryModel;
import com.lornetro.richard.payviceconnect.model.IbadanModel;
import com.lornetro.richard.payviceconnect.model.IkejaModel;
import com.lornetro.richard.payviceconnect.model.PortharcourtModel;
import com.lornetro.richard.payviceconnect.model.Requery;
import com.lornetro.richard.payviceconnect.model.StartimesModel;
import com.lornetro.richard.payviceconnect.model.ViceBankingModel;
import com.lornetro.richard.payviceconnect.utils.PaviceConstants;
import com.quavirex.payvice.network.token.model.SessionKey;
import com.quavirex.payvice.vas.internet.model.SmileModel;

import io.reactivex.Observable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class PayviceServices {
    /**
     * Created on the first getInstance call and never replaced after that; later calls only
     * overwrite its two address fields.
     */
    private static PayviceServices _instance;
    // Read from the settings each time the instance is asked for, so a changed address applies.
    private String BASE_URL;
    /**
     * Base address used only by the Genesis* methods; all other calls build on BASE_URL.
     */
    private String GENESIS_URL;
    /**
     * Static, so every getInstance call replaces it, and all device-state helpers use the context
     * from the most recent caller.
     */
    static Context context;
    /**
     * Sandbox switch, false until the two-argument getInstance sets it. The one-argument overload
     * never resets it, so the last chosen value stays in effect for every caller.
     */
    static boolean test;
    /**
     * Shared serialiser for most bodies; passing the declared class means fields are written as
     * that type declares them.
     */
    Gson gson  = new Gson();

    /**
     * Private, so the only way to get an instance is through getInstance.
     */
    private PayviceServices() {
    }

    /**
     * Stores the context, creates the instance if needed, and then re-reads both addresses, each
     * with a built-in default passed to Prefs.setting. A changed setting therefore takes effect on
     * the next call without rebuilding anything.
     */
    public static PayviceServices getInstance(Context context) {
        PayviceServices.context = context;
        if (_instance == null) {
            _instance = new PayviceServices();
        }
        _instance.BASE_URL = Prefs.setting(Prefs.PAYVICE_BASE_URL, "https://vas.vendor.example/");
        _instance.GENESIS_URL = Prefs.setting(Prefs.GENESIS_URL, "http://203.0.113.75:8092/api/movies/");
        return _instance;
    }


    /**
     * Same steps as the one-argument overload, plus it sets the static sandbox flag. The flag is
     * shared, so choosing sandbox here also changes the paths used by callers that got the
     * instance through the other overload.
     */
    public static PayviceServices getInstance(Context context, boolean sandbox) {
        PayviceServices.context = context;
        if (_instance == null) {
            _instance = new PayviceServices();
        }
        _instance.BASE_URL = Prefs.setting(Prefs.PAYVICE_BASE_URL, "https://vas.vendor.example/");
        _instance.GENESIS_URL = Prefs.setting(Prefs.GENESIS_URL, "http://203.0.113.75:8092/api/movies/");
        test = sandbox;
        return _instance;
    }

    /**
     * The airtime calls share one process class. A path containing card/ is used by the WithCArd
     * variants, and the getter decides how the reply is parsed: getres for a plain top-up,
     * getPinres for a PIN response.
     */
    public Observable<AirtimeModel.AirtimeResponse> PurchaseAirtime(AirtimeModel.AirtimeRequestDetails details) {
        String  detailBody = gson.toJson(details, AirtimeModel.AirtimeRequestDetails.class);
        return new AirtimeProcesss(BASE_URL+"vas/vtu/purchase",detailBody).getres();
    }

    /**
     * Posts the same body to the same path as PurchaseAirtime; the only difference is getPinres,
     * which yields the PIN response type.
     */
    public Observable<AirtimeModel.AirtimePinResponse> PurchaseAirtimePin(AirtimeModel.AirtimeRequestDetails details) {
        String  detailBody = gson.toJson(details, AirtimeModel.AirtimeRequestDetails.class);

        return new AirtimeProcesss(BASE_URL+"vas/vtu/purchase",detailBody).getPinres();
    }

    public Observable<AirtimeModel.AirtimeResponse> PurchaseAirtimeWithCArd(AirtimeModel.AirtimeRequestDetails details) {
        String  detailBody = gson.toJson(details, AirtimeModel.AirtimeRequestDetails.class);
        return new AirtimeProcesss(BASE_URL+"vas/card/vtu/purchase",detailBody).getres();
    }

    public Observable<AirtimeModel.AirtimePinResponse> PurchaseAirtimePinWithCArd(AirtimeModel.AirtimeRequestDetails details) {
        String  detailBody = gson.toJson(details, AirtimeModel.AirtimeRequestDetails.class);

        return new AirtimeProcesss(BASE_URL+"vas/card/vtu/purchase",detailBody).getPinres();
    }

    /**
     * Lookup and subscribe use two different methods of a fresh DataProcess, each returning its
     * own response type.
     */
    public Observable<DataModel.DataLookUpResponse> DataLookup(DataModel.DataLookUpDetails details){

        String  detailBody = gson.toJson(details, DataModel.DataLookUpDetails.class);
        return new DataProcess().lookUp(BASE_URL+"vas/data/lookup",detailBody);
    }

    public Observable<DataModel.DataSubscriptionResponse> DataSubscribe(DataModel.DataSubscriptionDetails details){
        String  detailBody = gson.toJson(details, DataModel.DataSubscriptionDetails.class);
        return new DataProcess().subscribe(BASE_URL+"vas/data/subscribe",detailBody);
    }

    /**
     * Same body as DataSubscribe; only the card/ segment in the path differs.
     */
    public Observable<DataModel.DataSubscriptionResponse> DataSubscribeWithCard(DataModel.DataSubscriptionDetails details){
        String  detailBody = gson.toJson(details, DataModel.DataSubscriptionDetails.class);
        return new DataProcess().subscribe(BASE_URL+"vas/card/data/subscribe",detailBody);
    }

    public Observable<DstvModel.DstvResponse> DstvLookup(DstvModel.DstvLookup details){
        String  detailBody = gson.toJson(details, DstvModel.DstvLookup.class);
        return new DstvProcess().lookUp(BASE_URL+"vas/multichoice/lookup",detailBody);
    }
    /**
     * Uses the same lookUp method and response type as DstvLookup; only the validate path differs.
     */
    public Observable<DstvModel.DstvResponse> dstvValidate(DstvModel.DstvLookup details){
        String  detailBody = gson.toJson(details, DstvModel.DstvLookup.class);
        return new DstvProcess().lookUp(BASE_URL+"vas/multichoice/validate",detailBody);
    }

    /**
     * The sandbox flag picks the path. Here the test path ends in test/tpay, while the card
     * variant below uses test/pay, so edit each one on its own.
     */
    public Observable<DstvModel.PayResponse> DstvSubscribe(DstvModel.PayDetails details) {
        if (test){
            String  detailBody = gson.toJson(details, DstvModel.PayDetails.class);
            return new DstvProcess().subscribe(BASE_URL+"vas/multichoice/test/tpay", detailBody);
        }else {
            String  detailBody = gson.toJson(details, DstvModel.PayDetails.class);
            return new DstvProcess().subscribe(BASE_URL+"vas/multichoice/pay", detailBody);
        }
    }

    /**
     * Same flag check as DstvSubscribe, with card/ inserted into both the test path and the live
     * path.
     */
    public Observable<DstvModel.PayResponse> DstvSubscribeWithCard(DstvModel.PayDetails details) {
        if (test){
            String  detailBody = gson.toJson(details, DstvModel.PayDetails.class);
            return new DstvProcess().subscribe(BASE_URL+"vas/card/multichoice/test/pay", detailBody);
        }else {
            String  detailBody = gson.toJson(details, DstvModel.PayDetails.class);
            return new DstvProcess().subscribe(BASE_URL+"vas/card/multichoice/pay", detailBody);
        }
    }


    /**
     * These two paths start with ekedc/ and not with the vas/ prefix most other calls use.
     */
    public Observable<EkoModel.EkoLookUpResponse> EkoLookup(EkoModel.EkoLookupDetails details){
        String  detailBody = gson.toJson(details, EkoModel.EkoLookupDetails.class);
        return new EkoProcess().lookUp(BASE_URL+"ekedc/vas/validate",detailBody);
    }
    public Observable<EkoModel.EkoPayResponse> EkoPayBill(EkoModel.EkoPayDetails details){
        String  detailBody = gson.toJson(details, EkoModel.EkoPayDetails.class);
        return new EkoProcess().paybills(BASE_URL+"ekedc/vas/payment/process",detailBody);
    }

    public Observable<PortharcourtModel.lookUpResponse> portharcourtLookup(PortharcourtModel.LookupDetails details) {
        // Builds a new default Gson in place of the shared field; both are default-configured, so
        // the JSON comes out the same.
        String detailBody = new Gson().toJson(details, PortharcourtModel.LookupDetails.class);
        return new PortharcourtProcess().lookUp(BASE_URL + "vas/phed/validation", detailBody);
    }
    public Observable<PortharcourtModel.purchaseResponse> portharcourtPayBill(PortharcourtModel.purchaseDetails details) {
        String detailBody = new Gson().toJson(details, PortharcourtModel.purchaseDetails.class);
        return new PortharcourtProcess().payBill(BASE_URL + "vas/phed/payment", detailBody);
    }

    //Start for AbujaProcess below
    // Lookup for AbujaProcess
    public Observable<AbujaModel.LookUpResponse> abujaLookup(AbujaModel.LookupDetails details) {
        // Logs the details twice before sending. The first log serialises by runtime type, the
        // second by the declared LookupDetails class, which is also the body that is sent.
        Log.d("lookupDetails>>>>", new Gson().toJson(details));
        String detailBody = new Gson().toJson(details, AbujaModel.LookupDetails.class);
        Log.d("lookupDetails  body abujaLookup >>>>", detailBody);
        return new AbujaProcess().lookup(BASE_URL + "vas/abuja/validation", detailBody);
    }

    // Start for PayBill process for abuja
    public Observable<AbujaModel.PurchaseResponse> abujaPayBill(AbujaModel.PurchaseDetails details) {
        String detailBody = new Gson().toJson(details, AbujaModel.PurchaseDetails.class);
        return new AbujaProcess().payBill(BASE_URL + "vas/abuja/payment", detailBody);
    }



    //Ikeja Electric
    public Observable<IkejaModel.IkejaLookupResponse> IkejaLookupPrepaid(IkejaModel.IkejaLookupDetailsPrepaid details){
        // Prepaid and postpaid lookups post to the same validate path; only the request class
        // being serialised differs.
        String  detailBody = gson.toJson(details, IkejaModel.IkejaLookupDetailsPrepaid.class);
        return new IkejaProcess().lookUp(BASE_URL+"vas/ie/validate",detailBody);
    }

    public Observable<IkejaModel.IkejaLookupResponse> IkejaLookupPostpaid(IkejaModel.IkejaLookupDetailsPostPaid details){
        String  detailBody = gson.toJson(details, IkejaModel.IkejaLookupDetailsPostPaid.class);
        return new IkejaProcess().lookUp(BASE_URL+"vas/ie/validate",detailBody);
    }

    //ObtainSessionKey
    public Observable<SessionKey.Response> ObtainSessionKey(SessionKey.Request details){
        // Same path and body as GetSesionParam below, so the two methods behave the same.
        String  detailBody = gson.toJson(details, SessionKey.Request.class);
        return new SessionKeyProcess().getKey(BASE_URL+"api/v1/account/generate-session-key",detailBody);
    }

    /**
     * Prepaid and postpaid payments also share one purchase path, told apart only by their request
     * class.
     */
    public Observable<IkejaModel.IkejaPayResponse> IkejaPayBillPrepaid(IkejaModel.IkejaPayDetailsPrepaid details){
        String  detailBody = gson.toJson(details, IkejaModel.IkejaPayDetailsPrepaid.class);
        return new IkejaProcess().paybills(BASE_URL+"vas/ie/purchase",detailBody);
    }

    public Observable<IkejaModel.IkejaPayResponse> IkejaPayBillPostPaid(IkejaModel.IkejaPayDetailsPostPaid details){
        String  detailBody = gson.toJson(details, IkejaModel.IkejaPayDetailsPostPaid.class);
        return new IkejaProcess().paybills(BASE_URL+"vas/ie/purchase",detailBody);
    }


    public Observable<SmileModel.SmileGetBundleResponse> SmileGetBundles(SmileModel.SmileGetBundlesRequest details) {
        String detailbody = gson.toJson(details, SmileModel.SmileGetBundlesRequest.class);
        return new SmileProcess().getBundleResponseObservable(BASE_URL+"smile/get-bundles",detailbody);
    }

    public Observable<SmileModel.SmileSuccessResponse> SmileSubscribe(SmileModel.SmileSubscribe details) {
        // With the sandbox flag set, the path gains an api-test/ segment; the body is the same
        // either way.
        if (test){
            String detailbody = gson.toJson(details, SmileModel.SmileSubscribe.class);
            return new SmileProcess().subscribeSmile(BASE_URL+"smile/api-test/buy-bundle", detailbody);
        }else{
            String detailbody = gson.toJson(details, SmileModel.SmileSubscribe.class);
            return new SmileProcess().subscribeSmile(BASE_URL+"smile/buy-bundle", detailbody);
        }
    }

    public Observable<SmileModel.SmileSuccessResponse> SmileTopUp(SmileModel.SmileTopUpRequestDetails details) {
        // Top-up follows the same sandbox switch as SmileSubscribe and reuses subscribeSmile, so
        // it parses the same success response type.
        if (test){
            String detailbody = gson.toJson(details,  SmileModel.SmileTopUpRequestDetails.class);
            return new SmileProcess().subscribeSmile(BASE_URL+"smile/api-test/top-up", detailbody);
        }else{
            String detailbody = gson.toJson(details,  SmileModel.SmileTopUpRequestDetails.class);
            return new SmileProcess().subscribeSmile(BASE_URL+"smile/top-up", detailbody);
        }
    }

    public Observable<SmileModel.SmileValidateCustomerResponse> SmileValidateCustomer(SmileModel.SmileValidateCustomerRequest details) {
        String detailbody = gson.toJson(details, SmileModel.SmileValidateCustomerRequest.class);
        return new SmileProcess().validateSmileCus(BASE_URL+"smile/validate", detailbody);
    }

    /**
     * Status checks also go through the shared success response type, not a status-specific one.
     */
    public Observable<SmileModel.SmileSuccessResponse> SmileTranscationStatus(SmileModel.SmileTransactionStatusRequest statusRequest) {
        String detailbody = gson.toJson(statusRequest,  SmileModel.SmileTransactionStatusRequest.class);
        return new SmileProcess().smileTransactionStatus(BASE_URL+"smile/transaction-status", detailbody);
    }



    /**
     * The id is concatenated into the path as is, with no URL encoding, so any slash or query
     * character in it changes the URL.
     */
    public Observable<HistoryModel.fetchHistoryResponse> GetHistory(String id) {
        return new HistoryProcess().fetchAll(BASE_URL+"api/vas/history/"+ id);
    }

    public Observable<HistoryModel.fetchHistoryResponse> GetServiceHistory(String id, PaviceConstants service) {
        // The service value becomes a path segment through its string form, placed before the id,
        // for example history/<service>/<id>.
        return new HistoryProcess().fetchAll(BASE_URL+"api/vas/history/"+service+"/"+ id);
    }

    public Observable<HistoryModel.TransactionDetailsResponse> GetMultichoiceTrasactionDetails(String transactionId, String userId) {
        // Sends no body; both ids go into the path, transaction first and then user.
        return new HistoryProcess().getTrans(BASE_URL+"vas/multichoice/get-transaction/"+transactionId+"/"+ userId);
    }

    public Observable<Genesis.GenesisResponses> GenesisGetMovies(Genesis.GetMoviesRequest request) {
        String body = gson.toJson(request,Genesis.GetMoviesRequest.class);
        // Every Genesis POST goes through allpost with GENESIS_URL, so they all share one response
        // type whatever the operation.
        return new GenesisProcess().allpost(GENESIS_URL+"list",body);
    }
    public Observable<Genesis.GenesisResponses> GenesisBuyTickets(Genesis.BuyTicketRequest request) {
        String body = gson.toJson(request,Genesis.BuyTicketRequest.class);
        return new GenesisProcess().allpost(GENESIS_URL+"ticket/buy",body);
    }
    public Observable<Genesis.GenesisResponses> GenesisBuyTicketsCard(Genesis.BuyTicketRequest request) {
        String body = gson.toJson(request,Genesis.BuyTicketRequest.class);
        return new GenesisProcess().allpost(GENESIS_URL+"ticket/card/buy",body);
    }

    public Observable<Genesis.GenesisResponses> GenesisValidateTickets(Genesis.ValidateTicketRequest request) {
        String body = gson.toJson(request,Genesis.ValidateTicketRequest.class);
        return new GenesisProcess().allpost(GENESIS_URL+"ticket/validate",body);
    }

    public Observable<Genesis.GenesisResponses> GenesisDeactiviateTickets(Genesis.DeactivateTicketRequest request) {
        String body = gson.toJson(request,Genesis.DeactivateTicketRequest.class);
        return new GenesisProcess().allpost(GENESIS_URL+"ticket/deactivate",body);
    }

    public Observable<Genesis.GenesisResponses> GenesisGetCinemas() {
        // The only Genesis call without a body; it uses allget.
        return new GenesisProcess().allget(GENESIS_URL+"cinemas");
    }

    public Observable<EnuguModel.LookupResponse> EnuguElectricValidaton(EnuguModel.LookupRequest request) {
        String body = gson.toJson(request, EnuguModel.LookupRequest.class);
        // Validation and payment use the eedc/ paths on BASE_URL.
        return new EnuguProcess().LookUp(BASE_URL+"vas/eedc/validation",body);
    }

    public Observable<EnuguModel.PayResponse> EnuguElectricPayment(EnuguModel.PayRequest request) {
        String body = gson.toJson(request, EnuguModel.PayRequest.class);
        return new EnuguProcess().pay(BASE_URL+"vas/eedc/payment",body);
    }
    /**
     * Payment and lookup each use a fresh IbdcProcess and the ibedc/ paths.
     */
    public Observable<IbadanModel.IbPayResponse> ibadanPayBill(IbadanModel.IbPayRequest details) {
        String detailBody = gson.toJson(details, IbadanModel.IbPayRequest.class);
        return new IbdcProcess().paybills(BASE_URL + "vas/ibedc/payment", detailBody);
    }

    public Observable<IbadanModel.IbLookupResponse> IbadanLookUp(IbadanModel.IbLookupRequest lookupRequest) {
        String detailBody = gson.toJson(lookupRequest, IbadanModel.IbLookupRequest.class);
        return new IbdcProcess().lookUp(BASE_URL + "vas/ibedc/validation", detailBody);
    }


    public Observable<Requery.Response>Requery(Requery.Request request) {
        // Serialises the request inline and posts it to the account requery path.
        return new RequeryProcess().requery(BASE_URL+"api/v1/account/requery",gson.toJson(request,Requery.Request.class));
    }

    public Observable<SessionKey.Response> GetSesionParam(SessionKey.Request request) {
        return new SessionKeyProcess().getKey(BASE_URL+"api/v1/account/generate-session-key",gson.toJson(request,SessionKey.Request.class));
    }

    public Observable<StartimesModel.lookupResponse> StartimesLookup(StartimesModel.lookupRequest request) {
        // Validation and payment each build their own StartimesProces instance.
        return new StartimesProces().validate(BASE_URL+"vas/startimes/validation",gson.toJson(request,StartimesModel.lookupRequest.class));
    }

    public Observable<StartimesModel.payResponse> StartimesPayment(StartimesModel.payRequest request) {
        return new StartimesProces().pay(BASE_URL+"vas/startimes/payment",gson.toJson(request,StartimesModel.payRequest.class));
    }

    public Observable<ViceBankingModel.WithdrawalValidationResponse> ViceBankingWithdrawalValidation(ViceBankingModel.WithdrawalValidationRequest request) {
        // Validation calls are sent without the nonce and signature headers that the payment calls
        // below add.
        return new ViceBankingProcess().withDrawValidation(BASE_URL+"vas/vice-banking/withdrawal/lookup",gson.toJson(request, ViceBankingModel.WithdrawalValidationRequest.class));
    }

    public Observable<ViceBankingModel.WithdrawalPaymentResponse> ViceBankingWithdrawalPayment(ViceBankingModel.WithdrawalPaymentRequest request) {
        String nonce;
        String reqNo;
        ViceBankingProcess process = new ViceBankingProcess();
        // Serialised once; the same string is sent as the body and is also encoded into the nonce,
        // so the signature matches what is actually sent.
        String jsonRequest = gson.toJson(request,ViceBankingModel.WithdrawalPaymentRequest.class);
        // Flag 0 is Base64.DEFAULT, which wraps lines and ends with a newline. URL-encoding then
        // turns newline, plus, slash and equals into %0A, %2B, %2F and %3D. For example, a body of
        // {} becomes e30= plus a newline, then e30%3D%0A.
        String sEndcodedkey = new String(Base64.encode(jsonRequest.getBytes(),0));
        try {
            reqNo = URLEncoder.encode(sEndcodedkey,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            reqNo=null;
        }
        // Epoch milliseconds, the wallet and the encoded body joined with no separators. For
        // example, time 1000, wallet W1 and body {} give 1000W1e30%3D%0A.
        nonce= Calendar.getInstance().getTimeInMillis()+request.getWallet()+reqNo;
        // The signed text is the nonce followed by a fixed string, so changing either the nonce
        // layout or that string changes every signature.
        String ITEXSIGNATURE = nonce+"VICE_BANKING_SIGNING_SECRET";
        // hash returns 128 lowercase hex characters, the 64-byte SHA-512 digest.
        String signature= hash(ITEXSIGNATURE);
        // Header names and values are handed to the process call, which sends them alongside the
        // JSON body.
        HashMap<String,String> ITEX_HEADER = new HashMap<>();
        ITEX_HEADER.put("ITEX-Nonce",nonce);
        ITEX_HEADER.put("ITEX-Signature",signature);

        return process.withDrawPayment(BASE_URL+"vas/vice-banking/withdrawal/payment",jsonRequest,ITEX_HEADER);
    }

    public Observable<ViceBankingModel.TranferValidationResponse> ViceBankingTransferValidation(ViceBankingModel.TransferValidationRequest request) {
        return new ViceBankingProcess().transferValidation(BASE_URL+"vas/vice-banking/transfer/lookup",gson.toJson(request, ViceBankingModel.TransferValidationRequest.class));
    }

    /**
     * Builds its nonce and signature exactly like ViceBankingWithdrawalPayment, so change both
     * methods together to keep them consistent.
     */
    public Observable<ViceBankingModel.TransferPaymentResponse> ViceBankingTranferPayment(ViceBankingModel.TransferPaymentRequest request) {
        String nonce;
        String reqNo;
        ViceBankingProcess process = new ViceBankingProcess();
        String jsonRequest = gson.toJson(request,ViceBankingModel.TransferPaymentRequest.class);
        String sEndcodedkey = new String(Base64.encode(jsonRequest.getBytes(),0));
        try {
            reqNo = URLEncoder.encode(sEndcodedkey,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            reqNo=null;
        }
        nonce= Calendar.getInstance().getTimeInMillis()+request.getWallet()+reqNo;
        String ITEXSIGNATURE = nonce+"VICE_BANKING_SIGNING_SECRET";
        String signature= hash(ITEXSIGNATURE);
        HashMap<String,String> ITEX_HEADER = new HashMap<>();
        ITEX_HEADER.put("ITEX-Nonce",nonce);
        ITEX_HEADER.put("ITEX-Signature",signature);

        return process.transferPayment(BASE_URL+"vas/vice-banking/transfer/payment",jsonRequest,ITEX_HEADER);
    }



    /**
     * Returns true only when an active network exists and reports itself both available and
     * connected. Any exception, for example from a null context, is caught and gives false.
     */
    private boolean isOnline() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            //check network connection availability
            if (netInfo != null && netInfo.isAvailable() && netInfo.isConnected()) {

                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("CheckConnectivity Exception: " + e.getMessage());
            return false;
        }

    }

    /**
     * Builds a state object from the serial, two separately taken timestamps, charging status,
     * phone, network type, cell text, signal level and build fields. From API 26 (O) it reads the
     * serial through Build.getSerial, which needs the phone-state permission; on older versions it
     * reads the Build.SERIAL field.
     */
    @SuppressLint({"MissingPermission", "NewApi"})
    private DstvModel.PfmState getPfmState(String phone) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            return new DstvModel.PfmState(android.os.Build.getSerial(), new Date().getTime()+"", "level", getChargingStatus(), "", phone,
                    getNetworkType(), getCellLocation(), getSignalStrength(), android.os.Build.MODEL, android.os.Build.MANUFACTURER, "true",
                    android.os.Build.VERSION.SDK_INT+"", new Date().getTime()+"", "NoPinLoaded");
        } else {
            return new DstvModel.PfmState(android.os.Build.SERIAL, new Date().getTime()+"", "level", getChargingStatus(), "", phone,
                    getNetworkType(), getCellLocation(), getSignalStrength(), Build.MODEL, android.os.Build.MANUFACTURER, "true",
                    android.os.Build.VERSION.SDK_INT+"", new Date().getTime()+"", "NoPinLoaded");
        }
    }
    @NonNull
    private String getChargingStatus() {
        // Passing a null receiver registers nothing and returns the last sticky battery broadcast.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // EXTRA_PLUGGED is 0 when running on battery and -1 here if the extra is absent. Both fall
        // through to NotCharging, as does any value other than AC, USB or wireless.
        int status = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        if (status == BatteryManager.BATTERY_PLUGGED_AC || status == BatteryManager.BATTERY_PLUGGED_USB || status == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
            return "Charging";
        } else {
            return "NotCharging";
        }
    }
    private String getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Gives the active network's type name, such as WIFI or MOBILE.
        return cm.getActiveNetworkInfo().getTypeName();
    }
    /**
     * Builds a brace-wrapped text of cell id, area code, country and network codes and signal dBm.
     * It reads the first neighbouring cell and the first cell-info entry, which is cast to GSM.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private String getCellLocation() {
        TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        NeighboringCellInfo cellLocation = tel.getNeighboringCellInfo().get(0);
        @SuppressLint("MissingPermission") String networkOperator = tel.getNetworkOperator();
        CellInfoGsm cellinfogsm = (CellInfoGsm)tel.getAllCellInfo().get(0);
        CellSignalStrengthGsm cellSignalStrengthGsm = cellinfogsm.getCellSignalStrength();
        int dbm = cellSignalStrengthGsm.getDbm();

        // The operator string is split after three characters: the first three are the country
        // code and the rest the network code. parseInt drops leading zeros, so 310260 gives mcc
        // 310 and mnc 260, while 00101 gives 1 and 1. The longitude and latitude are fixed text.
        String location = "{cid:"+cellLocation.getCid()+",lac:"+cellLocation.getLac()+
                ",mcc:"+Integer.parseInt(networkOperator.substring(0, 3))+",mnc:"+Integer.parseInt(networkOperator.substring(3))+
                ", ss:"+dbm+", longitude:000, latitude:0000}";
        return location;
    }

    /**
     * Returns the GSM signal level bucket (0 to 4 in the platform API) of the first cell-info
     * entry, as text. The neighbour and operator values read here do not affect the result.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private String getSignalStrength() {
        TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        NeighboringCellInfo cellLocation = tel.getNeighboringCellInfo().get(0);
        String networkOperator = tel.getNetworkOperator();
        CellInfoGsm cellinfogsm = (CellInfoGsm)tel.getAllCellInfo().get(0);
        CellSignalStrengthGsm cellSignalStrengthGsm = cellinfogsm.getCellSignalStrength();
        int level = cellSignalStrengthGsm.getLevel();

        return level+"";
    }

    //hash algorithm
    private String hash(String input) {
        // Hex-encodes the digest two characters per byte. Adding 0x100 forces three hex digits,
        // and substring(1) drops the leading 1. For example, 0x0A becomes 266, then 10a, then 0a,
        // and byte -1 becomes 255+256=511, then 1ff, then ff.
        MessageDigest msgdigest = null;
        try {
            msgdigest = MessageDigest.getInstance("SHA-512");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();

        }
        // getBytes uses the platform default charset, so the signed bytes depend on that charset
        // for any non-ASCII character in the nonce.
        byte[] inputBytes = input.getBytes();
        byte[] digest = msgdigest.digest(inputBytes);
        StringBuilder hexString = new StringBuilder();
        for (int i = 0; i < digest.length; i++) {
            hexString.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
        }
        return hexString.toString();
    }

}
