/*
 * Sets up the app's shared services once when the process starts: an encrypted key-value store,
 * Prefs, the PayviceServices handler and a Room database opened through an encrypting helper
 * factory. Activities reach the instance services through the getters. Static accessors keep the
 * token, product list and session key in SecureStorage, so they survive restarts, and reads return
 * an empty string when nothing is stored. These accessors depend on the store being built in
 * onCreate first.
 */
package com.quavirex.payvice.activities;

import androidx.multidex.MultiDexApplication;
import androidx.room.Room;

import com.commonsware.cwac.saferoom.SafeHelperFactory;
import com.quavirex.payvice.R;
import com.quavirex.payvice.account.history.model.TransactionHistoryModel;
import com.quavirex.payvice.data.source.local.AppDB;
import com.quavirex.payvice.securestorage.SecureStorage;
import com.quavirex.payvice.util.Helper;
import com.quavirex.payvice.util.Prefs;
import com.lornetro.richard.payviceconnect.wrapper.PayviceServices;

import java.util.List;

public class MyApplication extends MultiDexApplication {

    public static final String TAG = "app_pit_ogl";
    public static final int GET_CARD_REQUEST_CODE = 1001;
    public static final String DEBUG_CLIENT_ID = "DEBUG_CLIENT_ID_PLACEHOLDER";
    public static final String DEBUG_CLIENT_ACCESS_TOKEN = "DEBUG_CLIENT_ACCESS_TOKEN_PLACEHOLDER";
    public static final String DEBUG_CLIENT_SECRET = "DEBUG_CLIENT_SECRET_PLACEHOLDER";
    public static final String CLIENT_ID = "CLIENT_ID_PLACEHOLDER";
    public static final String CLIENT_ACCESS_TOKEN = "CLIENT_ACCESS_TOKEN_PLACEHOLDER";
    public static final String CLIENT_SECRET = "CLIENT_SECRET_PLACEHOLDER";
    private static String sessionKey;
    private static TransactionHistoryModel.Allproducts product;
    private static String token;

    private Prefs prefs;
    private PayviceServices vasRequestHandler;
    private AppDB db;

    @Override
    public void onCreate() {
        super.onCreate();

        try {

            // The store is named after TAG and unlocked with the default terminal id string
            // resource, so values written under one store name or password are not read back under
            // another.
            SecureStorage.init(this)
                    .setEncryptionMethod(SecureStorage.Builder.EncryptionMethod.ENCRYPTED)
                    .setPassword(getString(R.string.default_terminal_id))
                    .setStoreName(TAG)
                    .build();
        } catch (Exception e) {
            // A failure is only printed, so Prefs, the service handler and the database are still
            // set up.
            e.printStackTrace();
        }
        prefs = new Prefs(this);
        vasRequestHandler = PayviceServices.getInstance(this);

        // SafeHelperFactory encrypts the database file with this passphrase, so the same
        // passphrase is needed to open an existing app_payvice.db.
        SafeHelperFactory factory = new SafeHelperFactory("DB_PASSPHRASE_PLACEHOLDER".toCharArray());

        // One database instance is built here and shared through getDb.
        this.db = Room.databaseBuilder(this, AppDB.class, "app_payvice.db").openHelperFactory(factory)
                .build();
    }

    public Prefs getPrefs() {
        return prefs;
    }

    public void setPrefs(Prefs prefs) {
        this.prefs = prefs;
    }

    public static String getToken() {
        // Reads the persisted value rather than the static field, so the token set in an earlier
        // run is still returned.
        return SecureStorage.retrieve(Helper.TOKEN, "");
    }

    public static String getProducts() {
        return SecureStorage.retrieve(Helper.PRODUCTS, "");
    }

    public static void setToken(String token) {
        // Writes both to the encrypted store and to the in-memory static copy.
        SecureStorage.store(Helper.TOKEN, token);
        MyApplication.token = token;
    }

    public static void setProducts(List<String> products) {
        SecureStorage.store(Helper.PRODUCTS, products);
        // Besides persisting the list, wraps it in an Allproducts with an empty first argument and
        // keeps that in a static field.
        product = new TransactionHistoryModel.Allproducts("", products);
    }

    public PayviceServices getVasRequestHandler() {
        return vasRequestHandler;
    }

    public AppDB getDb() {
        return this.db;
    }


    /**
     * Kept under Helper.SESSION_KEY, where StringUtils.getSsKey stores the key the server issues.
     */
    public static void setSessionKey(String sessionKey) {
        SecureStorage.store(Helper.SESSION_KEY, sessionKey);
        MyApplication.sessionKey = sessionKey;
    }

    public static String getSessionKey() {
        // Returns an empty string, not null, when no session key has been stored yet.
        return SecureStorage.retrieve(Helper.SESSION_KEY, "");
    }
}
