/*
 * Holds one certificate authority public key as four byte arrays that the constructor sets once.
 * The getters return those same arrays, not copies, so any change made through a returned array
 * shows in the key.
 */
package com.quavirex.payvice.util;

/**
 * A certificate authority public key the card reader checks cards' data with.
 */
public class CapkKey {
    private final byte[] modulus;
    private final byte[] exponent;
    private final byte[] keyIndex;
    private final byte[] checkSum;

    public CapkKey(byte[] modulus, byte[] exponent, byte[] keyIndex, byte[] checkSum) {
        this.modulus = modulus;
        this.exponent = exponent;
        this.keyIndex = keyIndex;
        this.checkSum = checkSum;
    }

    public byte[] getModulus() {
        return modulus;
    }

    public byte[] getExponent() {
        return exponent;
    }

    public byte[] getKeyIndex() {
        return keyIndex;
    }

    public byte[] getCheckSum() {
        return checkSum;
    }
}
