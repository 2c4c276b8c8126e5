/*
 * Bundles what one online request carries: the entered amounts, the card that was read, the
 * terminal's stored parameters and keys, and optionally a reference, a VAS payload, a notification
 * id and a virtual terminal id. The four-argument constructor leaves refCode and notificationId as
 * empty strings and vasTransactionData and virtualTid as null. The eight-argument constructor
 * chains to it and then overwrites all four, so a null passed there replaces the empty-string
 * default. Fields are set only by the constructors and read through the getters.
 */
package com.quavirex.poslib.utils;

import com.quavirex.poslib.commons.emv.EmvCard;
import com.quavirex.poslib.host.entities.ConfigData;
import com.quavirex.poslib.host.entities.KeyHolder;

/**
 * Everything one online request needs: amounts, the card, the terminal's parameters and keys,
 * and for a purchase with VAS the payload to send along (null when there is none).
 */
public class TransactionData {
    private InputData inputData;
    private EmvCard emvCard;
    private ConfigData configData;
    private KeyHolder keyHolder;
    private String refCode = "";
    private String vasTransactionData;
    private String notificationId = "";
    private String virtualTid;

    public TransactionData(InputData inputData, EmvCard emvCard, ConfigData configData, KeyHolder keyHolder) {
        this.inputData = inputData;
        this.emvCard = emvCard;
        this.configData = configData;
        this.keyHolder = keyHolder;
    }

    public TransactionData(InputData inputData, EmvCard emvCard, ConfigData configData, KeyHolder keyHolder,
                           String refCode, String vasTransactionData, String notificationId, String virtualTid) {
        this(inputData, emvCard, configData, keyHolder);
        this.refCode = refCode;
        this.vasTransactionData = vasTransactionData;
        this.notificationId = notificationId;
        this.virtualTid = virtualTid;
    }

    public InputData getInputData() {
        return inputData;
    }

    public EmvCard getEmvCard() {
        return emvCard;
    }

    public ConfigData getConfigData() {
        return configData;
    }

    public KeyHolder getKeyHolder() {
        return keyHolder;
    }

    public String getRefCode() {
        return refCode;
    }

    public String getVasTransactionData() {
        return vasTransactionData;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public String getVirtualTid() {
        return virtualTid;
    }
}
