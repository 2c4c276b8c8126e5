// Stand-in for the Newland mPOS device SDK (no registry serves it): only the members the app calls.
package com.newland.mtype.tlv;

/** The card's ICC data as the reader packs it (BER-TLV bytes). */
public class TLVPackage {
    private final byte[] data;

    public TLVPackage(byte[] data) {
        this.data = data;
    }

    public byte[] pack() {
        return data.clone();
    }
}
