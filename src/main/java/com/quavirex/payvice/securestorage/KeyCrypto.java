package com.quavirex.payvice.securestorage;

import com.quavirex.payvice.util.TripleDES;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** A symmetric cipher over one key (CardUtils uses RC4 with a 16-byte key). */
public class KeyCrypto {
    private final SecretKeySpec key;
    private final String transformation;

    public KeyCrypto(byte[] key, String alg, String transformation) {
        this.key = new SecretKeySpec(key, alg);
        this.transformation = transformation;
    }

    public byte[] encryptData(String text) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    /** Decrypts data given as a hex string (as hex() writes it). */
    public byte[] decryptData(String hex) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(TripleDES.hexStringToBytes(hex));
    }

    public static String hex(byte[] data) {
        return TripleDES.bytesToHexString(data);
    }
}
