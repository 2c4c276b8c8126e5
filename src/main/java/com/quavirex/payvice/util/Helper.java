/*
 * Gathers the names of values kept in SecureStorage and in the default SharedPreferences, plus
 * static helpers the screens share. decryptUserKey, getClearKey and preparePin read SecureStorage,
 * so it must be built first. savePreference and getPreference store and read default preferences
 * with type conversion. Input checks mark a failing EditText with an error and a shake, and the
 * dialog helpers post to the main thread so any thread can call them.
 */
package com.quavirex.payvice.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Patterns;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.common.BitMatrix;
import com.quavirex.payvice.securestorage.SecureStorage;
import com.quavirex.payvice.securestorage.SecureStorageUtils;

import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Keys of the stored values, and small helpers shared by the screens. */
public class Helper {

    public static final String TAG = "Payvice";

    // SecureStorage keys
    public static final String TERMINAL_ID = "terminal_id";
    public static final String DEFAULT_TID = "default_tid";
    public static final String USER_ID = "user_id";
    public static final String USERNAME = "username";
    public static final String USER_EMAIL = "user_email";
    public static final String USER_PHONE = "user_phone";
    public static final String USERTYPE = "user_type";
    public static final String USER_KEY = "user_key";
    public static final String PLAIN_PASSWORD = "plain_password";
    public static final String STORED_PASSWORD = "stored_password";
    public static final String PIN = "pin";
    public static final String IMEI = "imei";
    public static final String TOKEN = "token";
    public static final String SESSION_KEY = "session_key";
    public static final String PRODUCTS = "products";
    public static final String WALLET_PRODUCTS = "wallet_products";
    public static final String BANK_LIST_RESPONSE = "bank_list_response";
    public static final String NOTIFICATION_ID = "notification_id";
    public static final String LOGGED_IN = "logged_in";
    public static final String STAY_LOGGED_IN = "stay_logged_in";
    public static final String HAS_USER_SIGNED_IN_BEFORE = "has_user_signed_in_before";
    public static final String VERIFYING = "verifying";
    public static final String REFERRAL_CODE = "referral_code";

    // SharedPreferences keys
    public static final String BALANCE = "balance";
    public static final String COMMISSION_BALANCE = "commission_balance";
    public static final String LEDGER_BALANCE = "ledger_balance";
    public static final String ONHOLD_BALANCE = "onhold_balance";
    public static final String DOWNLOAD_BALANCE = "download_balance";
    public static final String COMMISSION_KEY = "commission";
    public static final String PASSWORD_IS_RESET = "password_is_reset";
    public static final String ID_TO_RESET = "id_to_reset";
    public static final String LOG_IN_TIME = "log_in_time";
    public static final String LAST_LOGGED_IN = "last_logged_in";
    public static final String TIME_OUT_TIME = "time_out_time";
    public static final String HISTORY_SERIAL = "history_serial";
    public static final String USER_TRANSACTIONS = "user_transactions";
    public static final String WALLET_TRANSACTIONS = "wallet_transactions";

    public static final int default_commission = 0;

    public static final String FAILED_TO_GET_TOKEN_TITLE = "Session not started";
    public static final String FAILED_TO_GET_TOKEN_MESSAGE = "Could not start a session with the server. Please try again.";

    /**
     * A cached pool shared by the whole app: it starts threads as tasks need them, reuses idle
     * ones and sets no limit on how many exist.
     */
    public static final ExecutorService ThreadService = Executors.newCachedThreadPool();

    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread whichever thread
     * posts it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    // ---- keys and PINs

    /**
     * The user key arrives as "E1|E2": each field is one triple-DES block of the key, encrypted
     * under a key made from the wallet id (the first 16 bytes of its SHA-256). Gives the key in hex.
     */
    public static String decryptUserKey(String walletId, String tek) {
        try {
            // The wallet id's SHA-256 is cut to 16 bytes, and TripleDES.decrypt widens that key to
            // 24 bytes by repeating its first 8.
            byte[] kek = new byte[16];
            System.arraycopy(MessageDigest.getInstance("SHA-256").digest(walletId.getBytes("UTF-8")), 0, kek, 0, 16);
            // The pipe is escaped because split takes a regex, and only the first two fields are
            // read. Each 16-hex-character field decrypts to 8 bytes, which becomes 16 uppercase
            // hex characters, so the result is 32 characters.
            String[] parts = tek.split("\\|");
            StringBuilder key = new StringBuilder();
            for (int i = 0; i < 2; i++) {
                key.append(TripleDES.bytesToHexString(TripleDES.decrypt(TripleDES.hexStringToBytes(parts[i].trim()), kek)));
            }
            return key.toString();
        } catch (Exception e) {
            // A missing field, bad hex or a length that is not whole 8-byte blocks all end here as
            // one unchecked error.
            throw new IllegalStateException("Could not read the user key", e);
        }
    }

    /** The key the registration request carries: hex SHA-256 of the given text. */
    public static String generateVerificationKey(String text) {
        try {
            // The result is 64 uppercase hex characters, two for each of the 32 digest bytes.
            return TripleDES.bytesToHexString(MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stored user's clear key (card data is encrypted under it). */
    public static String getClearKey() {
        // The terminal id serves as the wallet id. An unset user key leaves fewer than two fields,
        // so decryptUserKey throws.
        return decryptUserKey(SecureStorage.retrieve(TERMINAL_ID, ""), SecureStorage.retrieve(USER_KEY, ""));
    }

    /** A typed PIN as the server checks it: hashed with the stored (hashed) password. */
    public static String preparePin(String pin) {
        return SecureStorageUtils.hashIt(pin, SecureStorage.retrieve(STORED_PASSWORD, ""));
    }

    // ---- preferences

    public static void savePreference(Context context, String key, Object value) {
        // Boolean, Integer, Long and Float keep their native preference types. Anything else is
        // stored as String.valueOf text, so a Double 12.5 becomes "12.5", and null removes the
        // key.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Long) editor.putLong(key, (Long) value);
        else if (value instanceof Float) editor.putFloat(key, (Float) value);
        else editor.putString(key, value == null ? null : String.valueOf(value));
        editor.apply();
    }

    @SuppressWarnings("unchecked")
    public static <T> T getPreference(Context context, String key, T defaultValue) {
        // Reading through getAll returns whatever type was stored, instead of the
        // ClassCastException a typed getter throws on a mismatch.
        Object value = PreferenceManager.getDefaultSharedPreferences(context).getAll().get(key);
        if (value == null) return defaultValue;
        // A String default turns any stored value into text, so a stored long 1700 comes back as
        // "1700".
        if (defaultValue == null || defaultValue instanceof String) return (T) String.valueOf(value);
        // Text stored under an Integer default is parsed, so "5" gives 5, and non-numeric text
        // throws NumberFormatException.
        if (defaultValue instanceof Integer && !(value instanceof Integer)) return (T) Integer.valueOf(String.valueOf(value));
        // Text stored under a Boolean default becomes true only for "true", ignoring case;
        // anything else gives false.
        if (defaultValue instanceof Boolean && !(value instanceof Boolean)) return (T) Boolean.valueOf(String.valueOf(value));
        // For any other default, such as Long or Float, the stored object is returned as it is, so
        // it must already have the default's type.
        return (T) value;
    }

    public static String getLogInTime() {
        // Formats the current time in the device's time zone, with US digits.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** Stamps the time the app was last seen in the foreground (the session timeout counts from it). */
    public static void saveTimeOutTime(Context context) {
        // Stored as a long through savePreference, so it must be read back with a Long default.
        savePreference(context, TIME_OUT_TIME, System.currentTimeMillis());
    }

    // ---- network

    public static boolean hasInternetConnectivity(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        // Runs the same check as isOnline, but also shows the no-connection dialog when the
        // context is an Activity.
        if (!connected && context instanceof Activity) {
            showInfoDialog((Activity) context, "No connection", "Please check your internet connection and try again.");
        }
        return connected;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getContentType() {
        return "application/json";
    }

    // ---- amounts and input

    public static String sanitizeStringAmount(String amount) {
        // Keeps only digits and dots, so "N 1,250.00" becomes "1250.00" and null becomes "". A
        // second dot survives and makes the later parse fail.
        return amount == null ? "" : amount.replaceAll("[^0-9.]", "");
    }

    /** "N 1,250.00" for "1250"; null when the text is not an amount. */
    public static String getFormattedAmount(String amount) {
        try {
            // Text that does not parse, such as "" or "1.2.3", lands in the catch and gives null.
            // DecimalFormat rounds to two decimal places.
            return "N " + new DecimalFormat("#,##0.00").format(Double.parseDouble(sanitizeStringAmount(amount)));
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isValidAmountInput(EditText editText) {
        String amount = sanitizeStringAmount(editText.getText().toString());
        boolean valid;
        try {
            // The minus sign was already stripped, so only zero, such as "0.00", or unparsable
            // text is rejected.
            valid = !amount.isEmpty() && Double.parseDouble(amount) > 0;
        } catch (NumberFormatException e) {
            valid = false;
        }
        if (!valid) {
            editText.setError("Enter a valid amount");
            showErrorAnim(editText);
        }
        return valid;
    }

    public static boolean isValidPhoneInput(EditText editText) {
        String phone = editText.getText().toString().trim();
        // Accepts an optional plus followed by 11 to 14 digits with no spaces: an 11-digit local
        // number passes, and so does a plus with 13 digits.
        boolean valid = phone.matches("\\+?[0-9]{11,14}");
        if (!valid) {
            editText.setError("Enter a valid phone number");
            showErrorAnim(editText);
        }
        return valid;
    }

    public static boolean validateEmail(String email) {
        // A null e-mail is invalid rather than an error.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static String getBeneficiaryTextHint(String serviceName) {
        // The lookup is exact on the service name, so a name that is missing or spelled
        // differently gets "Beneficiary".
        String hint = VasServices.VAS_SERVICE_INPUT_TEXT_DESC.get(serviceName);
        return hint == null ? "Beneficiary" : hint;
    }

    // ---- messages and views

    public static void showInfoDialog(Activity activity, String title, String message) {
        showInfoDialogWithAction(activity, title, message, null);
    }

    /** Shows the dialog on the main thread, whichever thread calls. */
    public static void showInfoDialogWithAction(Activity activity, String title, String message, DialogInterface.OnClickListener action) {
        // Does nothing for a null or finishing activity.
        if (activity == null || activity.isFinishing()) return;
        // A null action makes OK only dismiss the dialog.
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, action).show());
    }

    public static void showDefaultMessage(Activity activity) {
        Toast.makeText(activity, "This option is not available yet", Toast.LENGTH_SHORT).show();
    }

    public static void showDefaultComError(Activity activity) {
        showInfoDialog(activity, "Error", "Could not reach the server. Please try again later.");
    }

    public static void showSnackBar(Activity activity, String message) {
        // Anchors the snackbar on the activity's content root view.
        showSnackBar(activity.findViewById(android.R.id.content), message);
    }

    public static void showSnackBar(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    /** Shakes the view sideways to point at a wrong entry. */
    public static void showErrorAnim(View view) {
        // Moves 10 px right over 50 ms, repeated 5 more times with reverse, making six passes in
        // 300 ms. An even number of passes ends back at the start position.
        TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
        shake.setDuration(50);
        shake.setRepeatCount(5);
        shake.setRepeatMode(TranslateAnimation.REVERSE);
        view.startAnimation(shake);
    }

    public static void showSoftKeyboard(Activity activity) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // Asks for the keyboard only when a view has focus and the service exists.
        if (manager != null && view != null) manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void runOnUiThread(Runnable runnable) {
        // Always posts, even when called on the main thread, so the runnable runs later, not
        // inline.
        mainHandler.post(runnable);
    }

    public static void gotoActivitySettingScreen(Activity activity) {
        // Opens this app's details page in system settings, where the user can change its
        // permissions.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    public static Bitmap toBitmap(BitMatrix matrix) {
        int width = matrix.getWidth(), height = matrix.getHeight();
        // Draws one pixel for each matrix module: black where the module is set, white elsewhere.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
        }
        return bitmap;
    }
}
