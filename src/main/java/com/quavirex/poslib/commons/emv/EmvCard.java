package com.quavirex.poslib.commons.emv;

import com.quavirex.poslib.commons.TLV;
import com.quavirex.poslib.commons.TLVParser;

import java.io.Serializable;

/**
 * What the card reader hands over for an online request: holder name, track-2 equivalent data
 * and ICC data (both hex), and the PIN block when one was entered.
 */
public class EmvCard implements Serializable {
    private final String cardHolderName;
    private final String track2Data;
    private final String iccData;
    private final PinInfo pinInfo;

    public EmvCard(String cardHolderName, String track2Data, String iccData, PinInfo pinInfo) {
        this.cardHolderName = cardHolderName;
        this.track2Data = track2Data;
        this.iccData = iccData;
        this.pinInfo = pinInfo;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public String getTrack2Data() {
        return track2Data;
    }

    public String getIccData() {
        return iccData;
    }

    public PinInfo getPinInfo() {
        return pinInfo;
    }

    /** Transaction status information (tag 9B). */
    public String getTsi() {
        return iccTag("9B");
    }

    /** Application identifier (tag 4F, else 84). */
    public String getAid() {
        String aid = iccTag("4F");
        return aid.isEmpty() ? iccTag("84") : aid;
    }

    /** Terminal verification results (tag 95). */
    public String getTvr() {
        return iccTag("95");
    }

    private String iccTag(String tag) {
        if (iccData == null || iccData.isEmpty()) return "";
        try {
            TLV tlv = TLVParser.searchTLV(TLVParser.parse(iccData), tag);
            return tlv == null ? "" : tlv.value;
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * The PIN block as the reader encrypted it, the reader's key (wrapped under the transport
     * key) and, for DUKPT readers, the key serial number.
     */
    public static class PinInfo implements Serializable {
        private final byte[] pinBlock;
        private final byte[] ksn;
        private final byte[] key;
        private final boolean dukpt;

        public PinInfo(byte[] pinBlock, byte[] ksn, byte[] key) {
            this(pinBlock, ksn, key, false);
        }

        public PinInfo(byte[] pinBlock, byte[] ksn, byte[] key, boolean dukpt) {
            this.pinBlock = pinBlock;
            this.ksn = ksn;
            this.key = key;
            this.dukpt = dukpt;
        }

        public byte[] getPinBlock() {
            return pinBlock;
        }

        public byte[] getKsn() {
            return ksn;
        }

        public byte[] getKey() {
            return key;
        }

        public boolean isDukpt() {
            return dukpt;
        }
    }
}
