/*
 * Holds static string and device helpers. It builds client reference ids from random digits, a
 * time stamp and the stored terminal id. It also turns amount text into units of one hundredth,
 * pads receipt lines to 32 columns and checks whether GPS is on. getSsKey fetches a session key in
 * the background and stores it in SecureStorage when the reply reports no error.
 */
package com.quavirex.payvice.util;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;

import com.quavirex.payvice.securestorage.SecureStorage;
import com.quavirex.payvice.network.token.model.SessionKey;
import com.lornetro.richard.payviceconnect.wrapper.PayviceServices;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Utilities for String formatting.
 */
public class StringUtils {

    public static String getClientRef(Context context, String BillerID) {
       String ref = getRandom(10) + getCurrentTimeStamp() + getRandom(10)  + SecureStorage.retrieve(Helper.TERMINAL_ID, "");
        // The "-" signs come from getRandom's negative exponents; removing them leaves digits plus
        // the terminal id without hyphens.
        return ref.replace("-","") ;
    }

    /**
     * "1,234.56" gives 123456; the product is rounded to the nearest unit, so floating-point
     * error does not lose a unit. Non-numeric text throws.
     */
    public static long parseAmountInDecimalToLong(String string) {
        // Upper-casing lets the next step strip a lowercase "n" as well; blank input becomes empty
        // after trim and returns 0.
        String amount = string.trim().toUpperCase();
// nothing entered
        if (amount.isEmpty()) {
            return 0;
        }
// remove the symbol
        amount = amount.replace(",", "").replace("N", "");

// parse the remaining string to a double and convert to long
        return Math.round(Double.valueOf(amount) * 100);
    }

    public static boolean isLocationOn(Context context) {
        LocationManager lm = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, so network-only location reports false.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static String getPrintableLine(String start, String end) {
        int MAXIMUM_SIZE = 32;
        // E.g. "Total" (5) and "N100" (4) leave 23 spaces for a 32-character line; if both exceed
        // 32 together the count is negative, no space is added and the line is longer than 32.
        int spaceSize = MAXIMUM_SIZE - (start.length() + end.length());
        StringBuilder spaceBuilder = new StringBuilder(MAXIMUM_SIZE);
        spaceBuilder.append(start);
        for (int i = 0; i < spaceSize; i++) {
            spaceBuilder.append(" ");//add a single space for every empty space left
        }
        spaceBuilder.append(end);
        Log.d("Final string", spaceBuilder.toString());
        return spaceBuilder.toString();
    }


    /**
     * Each step appends the binary exponent of a value in [0,1), e.g. 0.3 gives "-2", so the
     * output length varies and is not i characters.
     */
    public static String getRandom(int i) {
        if (i <= 0) {
            i = 11;
        }
        String d = "";
        for (int j = 0; j < i; j++) {
            d = d + Math.getExponent(Math.random());
        }
        return d;
    }


    private static String getCurrentTimeStamp() {
        // Local time as 14 digits, to the second.
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    /**
     * Get session key
     */
  public static void getSsKey (Context context){
        Log.i("okh","GettingSesionKey");
        // Request fields come from preferences: wallet id, an empty second value, username,
        // password, platform "ANDROID" and the device Build.ID.
        SessionKey.Request ssKeyReq = new SessionKey.Request(
                SharedPreferenceUtils.INSTANCE.getPayviceWalletId(context),
                "",
                SharedPreferenceUtils.INSTANCE.getPayviceUsername(context),
                SharedPreferenceUtils.INSTANCE.getPayvicePassword(context),
                "ANDROID",
                Build.ID);

        // The call runs on the io scheduler and reports on the main thread, so getSsKey returns
        // before any key is stored.
        PayviceServices.getInstance(context).GetSesionParam(ssKeyReq)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SessionKey.Response>() {
                    @Override
                    public void onError(Throwable e) {
                        // A failure is only logged and any previously stored session key is left
                        // unchanged.
                        Log.i("okh","Session key Failed");
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(SessionKey.Response ssKeyResp) {

                        // The key is saved only when the reply's error flag is false; otherwise
                        // nothing is written.
                        if (!ssKeyResp.getError()){
                            Log.d("sessionkey", "onNext: session key received");
                            SecureStorage.store(Helper.SESSION_KEY, ssKeyResp.getSessionKey());
                            Log.i("okh","SeesionKEySaved");

                        }
                    }
                });

    }

}
