package com.quavirex.payvicegamesdk;

/** Who asks for a wallet funding/withdrawal: user id, wallet id and the encrypted transaction PIN. */
public class FundRequestData {
    private final String userId;
    private final String walletId;
    private final String encryptedPin;

    public FundRequestData(String userId, String walletId, String encryptedPin) {
        this.userId = userId;
        this.walletId = walletId;
        this.encryptedPin = encryptedPin;
    }

    public String getUserId() {
        return userId;
    }

    public String getWalletId() {
        return walletId;
    }

    public String getEncryptedPin() {
        return encryptedPin;
    }
}
