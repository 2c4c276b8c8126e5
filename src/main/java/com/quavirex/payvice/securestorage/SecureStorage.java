/*
 * Keeps app values as AES-encrypted text in a private SharedPreferences file. Builder.build turns
 * the password into the AES key and opens the store; store, retrieve and delete all depend on that
 * shared static state, so build must run first. store turns a value into text, encrypts it under a
 * fresh random IV and saves Base64 of the IV followed by the ciphertext. retrieve reverses this
 * and converts the text to the type of the default it is given.
 */
package com.quavirex.payvice.securestorage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's key-value store: values are kept in a private SharedPreferences file, encrypted with
 * AES under a key made from the store password. Values are kept as text (strings as they are,
 * numbers and booleans as their text, other objects as Gson JSON) and read back in the type of
 * the default given to retrieve.
 */
public class SecureStorage {

    /**
     * Both fields are static and set only by Builder.build, and every store, retrieve and delete
     * reads them. Before build runs, preferences is null; a later build replaces the key and the
     * file for all callers.
     */
    private static SharedPreferences preferences;
    private static SecretKeySpec key;

    /**
     * The builder keeps the application context, not the caller's own context.
     */
    public static Builder init(Context context) {
        return new Builder(context.getApplicationContext());
    }

    public static class Builder {
        public enum EncryptionMethod { ENCRYPTED }

        private final Context context;
        private EncryptionMethod encryptionMethod = EncryptionMethod.ENCRYPTED;
        private String password = "";
        private String storeName = "secure_storage";

        Builder(Context context) {
            this.context = context;
        }

        public Builder setEncryptionMethod(EncryptionMethod encryptionMethod) {
            this.encryptionMethod = encryptionMethod;
            return this;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        public Builder setStoreName(String storeName) {
            this.storeName = storeName;
            return this;
        }

        public void build() {
            try {
                // The key is the first 16 bytes of the SHA-256 of the UTF-8 password, an AES-128
                // key. Text saved under one password decrypts only under the same password; with
                // another key decrypt throws IllegalStateException or returns wrong text.
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
                key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
            } catch (Exception e) {
                // SHA-256 is a standard algorithm, so any failure here is rethrown unchecked
                // rather than declared.
                throw new IllegalStateException(e);
            }
            // The file is named storeName ("secure_storage" unless set) and opened in
            // MODE_PRIVATE.
            preferences = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
        }
    }

    public static void store(String name, Object value) {
        // Strings, numbers and booleans are stored as String.valueOf text, so 42 becomes "42" and
        // true becomes "true". Any other object is stored as Gson JSON, and null gives null text.
        String text = value == null ? null
                : value instanceof String || value instanceof Number || value instanceof Boolean ? String.valueOf(value)
                : new Gson().toJson(value);
        // A null value deletes the entry, so a later retrieve returns its default.
        if (text == null) delete(name);
        else preferences.edit().putString(name, encrypt(text)).apply();
    }

    @SuppressWarnings("unchecked")
    public static <T> T retrieve(String name, T defaultValue) {
        // A missing entry returns the default at once, without decrypting anything.
        String stored = preferences.getString(name, null);
        if (stored == null) return defaultValue;
        String text = decrypt(stored);
        // A null or String default returns the decrypted text unchanged, so the caller picks the
        // result type through the default.
        if (defaultValue == null || defaultValue instanceof String) return (T) text;
        if (defaultValue instanceof Boolean) return (T) Boolean.valueOf(text);
        // The text is parsed as a double and truncated, so "42" gives 42 and "12.7" gives 12.
        if (defaultValue instanceof Integer) return (T) Integer.valueOf((int) Double.parseDouble(text));
        // parseLong tries an exact long first, so "9007199254740993" keeps every digit. It falls
        // back to a double only for text such as "1.5", which gives 1.
        if (defaultValue instanceof Long) return (T) parseLong(text);
        if (defaultValue instanceof Double) return (T) Double.valueOf(text);
        if (defaultValue instanceof Float) return (T) Float.valueOf(text);
        // Gson sees only the default's runtime class, not its type arguments, so generic
        // containers come back without their element types.
        return (T) new Gson().fromJson(text, defaultValue.getClass());
    }

    public static void delete(String name) {
        // apply updates the in-memory map at once and writes to disk in the background.
        preferences.edit().remove(name).apply();
    }

    private static Long parseLong(String text) {
        try {
            return Long.valueOf(text);
        } catch (NumberFormatException e) {
            return (long) Double.parseDouble(text);
        }
    }

    private static String encrypt(String text) {
        try {
            // Each call draws a new random 16-byte IV, so storing the same text twice gives
            // different stored strings.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] data = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // The layout is the 16 IV bytes, then the ciphertext. For example, "42" pads to one
            // 16-byte block, which makes 32 bytes, and NO_WRAP Base64 turns that into 44
            // characters on one line.
            byte[] all = Arrays.copyOf(iv, 16 + data.length);
            System.arraycopy(data, 0, all, 16, data.length);
            return Base64.encodeToString(all, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decrypt(String stored) {
        try {
            // The first 16 decoded bytes are the IV and the rest is ciphertext. Bad Base64, data
            // shorter than 16 bytes or a wrong key all end in IllegalStateException.
            byte[] all = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(all, 0, 16));
            return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
