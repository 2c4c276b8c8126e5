/*
 * Static helpers for device identity, default SharedPreferences, dialogs, keyboard, regex checks,
 * SMS sending, connectivity, and conversions between kobo amounts, account-type codes and names.
 * The static pattern, matcher and preference fields are reassigned on each call, and no method
 * reads a value left there by an earlier call.
 */
package com.quavirex.poslib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Generic reusable utility methods
 *
 */
public class Utilities {
    protected static final int REQUEST_ENABLE_BT = 0;
    public static final String HOST_IP_REGEX = "\\b((25[0-5]|2[0-4]\\d|[01]?\\d\\d?)(\\.)){3}(25[0-5]|2[0-4]\\d|[01]?\\d\\d?)\\b";
    /**
     * Requires at least one leading digit followed by word characters. With stringMatchesPattern,
     * "2044AB1" matches the whole string, but "A123" fails.
     */
    public static final String TERMINAL_ID_REGEX = "\\b\\d+\\w*\\b";
    private static Pattern pattern;
    private static Matcher matcher;
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefEditor;

    /**
     * Get the device imei number, falling back to the Android ID
     * @param mContext
     */
    public static final String getDeviceIdentifier(Context mContext) {
        String deviceId = "";
        // getDeviceId throws SecurityException when the phone-state permission is missing. That
        // exception is handled by the first catch, which returns the Android ID.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                deviceId = telephonyManager.getDeviceId();
            }
        } catch (Exception e) {
            if ("".length() == 0) {
                deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            return deviceId;
        } catch (Throwable e) {
            if ("".length() == 0) {
                Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            throw e;
        }
        // A null or empty IMEI, as on devices without telephony, also falls back to
        // Settings.Secure.ANDROID_ID.
        if (deviceId == null || deviceId.length() == 0) {
            deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }

    /**
     * Get a particular String Preference from the Shared Preference
     * @param mContext
     * @param preferenceKey
     * @param defValue
     */
    public static final String getStringPreference(Context mContext, String preferenceKey, String defValue) {
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        return prefs.getString(preferenceKey, defValue);
    }

    /**
     * Update a particular String Preference from the Shared Preference
     * @param mContext
     * @param preferenceKey
     * @param newValue
     */
    public static final void updateStringPreference(Context mContext, String preferenceKey, String newValue) {
        // A null key or value returns without touching the stored preference.
        if (preferenceKey == null || newValue == null) {
            return;
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        prefEditor = prefs.edit();
        prefEditor.putString(preferenceKey, newValue);
        // commit writes synchronously, so this call blocks until the value is persisted.
        prefEditor.commit();
    }


    public static AlertDialog.Builder getAlertDialogBuilder(Activity activity, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        // Dialogs start non-cancelable. The four-argument overload below overrides this with its
        // flag.
        builder.setCancelable(false);
        return builder;
    }

    public static final void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View currentFocus = activity.getCurrentFocus();
        // With no focused view there is no window token, so the keyboard is left as it is.
        if (currentFocus != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    currentFocus.getWindowToken(), 0);
        }
    }

    public static boolean stringMatchesPattern(String stringToTest, String pattern) {
        // The regex is compiled on every call, and matches() requires the whole string to match,
        // not a substring.
        Utilities.pattern = Pattern.compile(pattern);
        matcher = Utilities.pattern.matcher(stringToTest);
        return matcher.matches();
    }

    public static void echo(Context mContext, String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    public static AlertDialog.Builder getAlertDialogBuilder(Activity activity, String title, String message, boolean cancelable) {
        return getAlertDialogBuilder(activity, title, message).setCancelable(cancelable);
    }

    public static void sendSMSNotification(Context context, String message, String receiverPhoneNumber) {
        SmsManager smsManager = SmsManager.getDefault();
        // Text under 160 characters goes as one SMS. At exactly 160 or more it goes through
        // divideMessage, which may still return a single part.
        if (message.length() < 160) { // if message to send is less than 160 characters
            smsManager.sendTextMessage(receiverPhoneNumber, null, message, null, null);
        } else { // if message is greater than 160 characters, split it
            ArrayList<String> parts = smsManager.divideMessage(message);
            // send the multiple SMSs
            smsManager.sendMultipartTextMessage(receiverPhoneNumber, null, parts, null, null);
        }
        // With null sent and delivery intents there is no result callback, so this toast appears
        // whether or not the SMS is actually delivered.
        Toast.makeText(context, "Sms notification sent to customer", Toast.LENGTH_SHORT).show();
    }

    /**
     * Divides kobo by 100 and formats with US grouping and at least two decimals. For example,
     * 123456 gives "N1,234.56" and 5 gives "N0.05".
     */
    public static String parseLongIntoNairaKoboString(long koboAmount) {
        NumberFormat formatter = NumberFormat.getInstance(Locale.US);
        formatter.setMinimumFractionDigits(2);
        return "N" + formatter.format(koboAmount / 100.0);
    }

    /**
     * For example, " n1,234.5 " becomes "1234.5" after uppercasing and stripping, and then 123450.
     * Blank input returns 0, and non-numeric text throws NumberFormatException.
     */
    public static long parseAmountInDecimalToLong(String strAmount) throws Exception {
        strAmount = strAmount.trim().toUpperCase();
        if (strAmount.isEmpty()) {
            return 0;
        } else {
            // remove all commas and naira sign
            strAmount = strAmount.replace(",", "").replace("N", "");
            double value = Double.parseDouble(strAmount);

            // BigDecimal.valueOf uses the double's shortest decimal form, so "0.29" gives 29
            // rather than 28. Digits past the second decimal are truncated, so "1.239" gives 123.
            return BigDecimal.valueOf(value).movePointRight(2).longValue();
        }

    }

    /**
     * Method used to check for Internet connectivity
     *
     * @param context Application context
     * @return boolean
     */
    public static boolean hasInternetConnectivity(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, so that case yields
        // false.
        return connectivityManager.getActiveNetworkInfo() != null &&
                connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Single digits and their tens map to the same type, for example 2 and 20 both give CURRENT.
     * Any other value, such as 6 or -1, throws IllegalArgumentException.
     */
    public static AccountType parseIntAccountType(int accountTypeCode) {
        switch (accountTypeCode) {
            case 0:
                return AccountType.DEFAULT_UNSPECIFIED;
            case 1:
            case 10:
                return AccountType.SAVINGS;
            case 2:
            case 20:
                return AccountType.CURRENT;
            case 3:
            case 30:
                return AccountType.CREDIT;
            case 4:
            case 40:
                return AccountType.UNIVERSAL_ACCOUNT;
            case 5:
            case 50:
                return AccountType.INVESTMENT_ACCOUNT;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Uses the same codes as parseIntAccountType but returns a display name. For example, 40 gives
     * "Universal".
     */
    public static String parseIntAccountTypeToString(int accountTypeCode) {
        switch (accountTypeCode) {
            case 0:
                return "Default";
            case 1:
            case 10:
                return "Savings";
            case 2:
            case 20:
                return "Current";
            case 3:
            case 30:
                return "Credit";
            case 4:
            case 40:
                return "Universal";
            case 5:
            case 50:
                return "Investment";
            default:
                throw new IllegalArgumentException();
        }
    }

    public static AccountType parseStringAccountType(String accountTypeName) {
        // The name is lowercased first, so "SAVINGS", "Savings" and "saving" all give SAVINGS. A
        // null name throws NullPointerException here.
        switch (accountTypeName.toLowerCase()) {
            case "default":
                return AccountType.DEFAULT_UNSPECIFIED;
            case "savings":
            case "saving":
                return AccountType.SAVINGS;
            case "current":
                return AccountType.CURRENT;
            case "credit":
                return AccountType.CREDIT;
            case "universal":
                return AccountType.UNIVERSAL_ACCOUNT;
            case "investment":
                return AccountType.INVESTMENT_ACCOUNT;
            default:
                throw new IllegalArgumentException("Invalid account");
        }
    }
}
