package com.quavirex.poslib.deviceinterface;

import com.quavirex.poslib.commons.emv.EmvCard;
import com.quavirex.poslib.commons.emv.EmvTransactionType;

/**
 * An EMV card reader. It reads the card for a transaction, asks for online processing with the
 * card's data, and finishes with the host's answer.
 */
public interface EmvCardReader {

    void startEmvTransaction(long amount, long additionalAmount, EmvTransactionType emvTransactionType, EmvCallback callback);

    void executeEmvOnlineResponse(String responseCode, String issuerAuthData91, String issuerScript71, String issuerScript72);

    interface EmvCallback {
        void onRequestOnlineProcessing(EmvCard emvCard);

        void onNotifyEmvStatus(Status status);
    }

    class Status {
        private final DeviceState state;
        private final String message;

        public Status(DeviceState state, String message) {
            this.state = state;
            this.message = message;
        }

        public DeviceState getState() {
            return state;
        }

        public String getMessage() {
            return message;
        }
    }
}
