/*
 * Sends one prepared Transaction to the host and turns the reply into a TransactionResult.
 * processTransaction first fills the result from the transaction. It then decrypts the session
 * key, sends the request, and overwrites status, reason, response code, RRN and auth ID from the
 * reply. On a general failure after the key is obtained, it turns the same transaction into a
 * ROLLBACK and sends it through doRollBack, which also backs the public rollBack. The result and
 * session key are kept as fields, so rollBack reports into the same result object.
 */
package com.quavirex.poslib.TAMS.requests;

import com.quavirex.poslib.ISO.common.TlvHelper;
import com.quavirex.poslib.TAMS.tams.TerminalOperations;
import com.quavirex.poslib.TAMS.tams.Transaction;
import com.quavirex.poslib.commons.TerminalParameter;
import com.quavirex.poslib.commons.Utility;
import com.quavirex.poslib.host.Host;
import com.quavirex.poslib.host.entities.ConnectionData;
import com.quavirex.poslib.host.entities.KeyHolder;
import com.quavirex.poslib.host.entities.TransactionResult;
import com.quavirex.poslib.utils.Utilities;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionProcessor {
    private ConnectionData connectionData;
    private KeyHolder keyHolder;
    private Transaction transaction;
    private String sessionKey;
    private TransactionResult transactionResult;

    public TransactionProcessor(ConnectionData connectionData, KeyHolder keyHolder, Transaction transaction) {
        this.connectionData = connectionData;
        this.keyHolder = keyHolder;
        this.transaction = transaction;
    }

    public TransactionResult processTransaction() {
        // Card, amount and identity fields are filled before any network call, so the result still
        // describes the transaction when the request fails.
        transactionResult = new TransactionResult();
        transactionResult.cardHolderName = transaction.getCardHolderName();
        transactionResult.PAN = Utility.processPan(transaction.getTrackData());
        transactionResult.cardExpiry = TlvHelper.getExpiryDate(transaction.getTrackData());
        transactionResult.terminalID = connectionData.getTerminalID();
        transactionResult.additionalAmount = transaction.getCashBackAmount() + transaction.getTipAmount();
        transactionResult.amount = transaction.getAmount();
        transactionResult.merchantID = transaction.getMerchantID();
        transactionResult.longDateTime = transaction.getTime();
        transactionResult.STAN = transaction.getSequenceNumber();
        transactionResult.batchNumber = transaction.getBatchNumber();
        // Provisional RRN built by joining the batch and sequence strings, not adding them: batch
        // "1" and sequence "23" give "123", padded with '0' to twelve characters as
        // "000000000123". The host's refno replaces it on reply.
        transactionResult.RRN = Utility.padLeft(transaction.getBatchNumber() + transaction.getSequenceNumber(), 12, '0');
        transactionResult.accountType = Utilities.parseIntAccountTypeToString(Integer.parseInt(transaction.getAccountType()));
        transactionResult.transactionStatus = "Pending";
        transactionResult.transactionType = transaction.getTransactionType();
        String req = transaction.buildTransactionString();

        try {
            TerminalParameter terminalParameter;
            // Set before the network steps so that it stands if they throw. If the key decrypt
            // itself fails, sessionKey stays null and no rollback runs, so a general failure
            // leaves "Timed Out".
            transactionResult.transactionStatus = "Timed Out";
            sessionKey = TerminalOperations.decryptSessionKeys(connectionData.getTerminalID(), keyHolder.getTamsKeyHolder())[1];
            terminalParameter = TerminalOperations.performEFTTransaction(connectionData, req, sessionKey);
            transactionResult.transactionStatus = terminalParameter.getParameter("status");
            transactionResult.transactionStatusReason = terminalParameter.getParameter("message");
            setResponseCode(transactionResult.transactionStatus);
            transactionResult.RRN = Utility.padLeft(terminalParameter.getParameter("refno"), 12, '0');
            transactionResult.authID = terminalParameter.getParameter("authid");


            if (transactionResult.isApproved()) {
                if (transaction.getTransactionType() == Host.TransactionType.BALANCE_INQUIRY) {
                    JSONObject object = new JSONObject();
                    try {
                        // For an approved balance inquiry, the status reason becomes a JSON text
                        // of balance, available balance, processed PAN and account type. The last
                        // three keys are always empty strings.
                        object.put("account balance", terminalParameter.getParameter("balance"));
                        object.put("available balance", terminalParameter.getParameter("available"));
                        object.put("account", Utility.processPan(TlvHelper.getPan(transaction.getTrackData())));
                        object.put("account type", Utilities.parseIntAccountTypeToString(Integer.parseInt(transaction.getAccountType())));
                        object.put("currency code", "");
                        object.put("amount sign", "");
                        object.put("amount type", "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    transactionResult.transactionStatusReason = object.toString();
                } else if (transaction.getTransactionType() == Host.TransactionType.REVERSAL
                        || transaction.getTransactionType() == Host.TransactionType.REFUND) {
                    // Approved reversals and refunds end with an empty status and a reason naming
                    // the original sequence number.
                    transactionResult.transactionStatus = "";
                    transactionResult.transactionStatusReason = "Transaction with sequence number " + transaction.getOriginalSequenceNumber() + " has been reversed ";
                }
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Encoding failures are marked Failed and are not rolled back.
            transactionResult.transactionStatus = "Failed";
            transactionResult.transactionStatusReason = e.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            // Once the request may have reached the host, send a rollback under the next sequence number
            if (sessionKey != null) {
                transactionResult.responseCode = "06";
                // The transaction is changed in place. Its current number is kept as the original,
                // and its sequence number goes up by one, for example 5 to 6. The original type
                // becomes the reversal type before the type is set to ROLLBACK. TamsHost reads the
                // raised number afterwards to advance its stored counter.
                transaction.setOriginalSequenceNumber();
                transaction.setSequenceNumber(String.valueOf(Integer.parseInt(transaction.getSequenceNumber()) + 1));
                transaction.setReversalTransactionType(transaction.getTransactionType());
                transaction.setTransactionType(Host.TransactionType.ROLLBACK);
                doRollBack();
            }
        }
        return transactionResult;
    }

    private void doRollBack() {
        String req = transaction.buildTransactionString();
        TerminalParameter terminalParameter;
        try {
            terminalParameter = TerminalOperations.performEFTTransaction(connectionData, req, sessionKey);
            transactionResult.transactionStatus = terminalParameter.getParameter("status");
            // rolledBack is true only when the trimmed rollback status equals "approved", ignoring
            // case.
            transactionResult.setRolledBack(transactionResult.transactionStatus.trim().equalsIgnoreCase("approved"));
            transactionResult.transactionStatusReason = terminalParameter.getParameter("message");

        } catch (Exception rollBackException) {
            transactionResult.transactionStatus = "Declined";
            transactionResult.transactionStatusReason = "Transaction timed out";
        }
        // Set after either branch, so every rollback result carries "06", even when the rollback
        // itself was approved.
        transactionResult.responseCode = "06";
    }

    private void setResponseCode(String status) {
        // "00" only for a status equal to "approved" ignoring case and surrounding spaces;
        // anything else gives "06".
        transactionResult.responseCode = status.trim().equalsIgnoreCase("approved") ? "00" : "06";
    }


    /**
     * Rebuilds and resends the request from the transaction's current state with the stored
     * session key, then updates and returns the same result object. Returns null only when the
     * constructor was given no transaction.
     */
    public TransactionResult rollBack() {
        if (transaction != null) {
            doRollBack();
            return transactionResult;
        } else {
            return null;
        }
    }
}
