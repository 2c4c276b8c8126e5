package com.quavirex.poslib.host;

import com.quavirex.poslib.host.entities.ConfigData;
import com.quavirex.poslib.host.entities.ConnectionData;
import com.quavirex.poslib.host.entities.KeyHolder;
import com.quavirex.poslib.host.entities.TransactionResult;
import com.quavirex.poslib.utils.TransactionData;

/**
 * This acts as the interface/contract between POSLib-Android and a host
 * <p>
 * All hosts MUST implement this contract
 */
public interface Host {

    /**
     * Keys for balance fields. They are plain strings, so a lookup must use the exact text, spaces
     * included.
     */
    String KEY_BALANCE_ACCOUNT_TYPE = "account type";
    String KEY_BALANCE_ACCOUNT = "account";
    String KEY_BALANCE_AMOUNT_SIGN = "amount sign";
    String KEY_BALANCE_AMOUNT_TYPE = "amount type";
    String KEY_BALANCE_CURRENCY_CODE = "currency code";
    String KEY_BALANCE_AVAILABLE_BALANCE = "available balance";
    String KEY_BALANCE_ACCOUNT_BALANCE = "account balance";

    /**
     * Fetch the config data for the logged in terminal
     */
    ConfigData downloadTerminalParameters(ConnectionData connectionData, KeyHolder keyHolder) throws Exception;


    /**
     * Fetch session keys
     */
    KeyHolder downloadTerminalKeys(ConnectionData connectionData) throws Exception;

    /**
     * To start a request to the host with params requiring financial transaction.
     *
     * @param type              Type of transaction the request is for
     * @param transType         Connection data of the host
     * @param transactionParams Data of the transaction
     * @return The response returned from the host
     */
    TransactionResult initiateOnlineTransaction(TransactionType type,
                                                ConnectionData transType, TransactionData transactionParams, String sessionKey, String pinKey);


    /**
     * To roll back a transaction
     */
    TransactionResult rollBackTransaction();

    /**
     * Adding an entry anywhere but the end shifts the ordinal of every entry after it.
     */
    enum TransactionType {
        NONE,
        PURCHASE,
        PURCHASE_WITH_CASH_BACK,
        CASH_BACK_ONLY,
        REVERSAL,
        REFUND,
        AUTH_ONLY,
        BALANCE_INQUIRY,
        PIN_CHANGE,
        MINI_STATEMENT,
        FUND_TRANSFER,
        DEPOSIT,
        ROLLBACK,
        CASH_IN,
        CASH_OUT,
        PURCHASE_WITH_CASH_ADVANCE,
        PRE_AUTH,
        COMPLETION,
        BILL_PAYMENT,
        PREPAID,
        PAYMENT_VALIDATION,
        LINK_ACCOUNT_INQUIRY,
    }

}
