/*
 * Outcome of one card transaction, stored by Room with RRN as the primary key and passed between
 * Android components as a Parcelable. The parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, so adding or moving a field means changing both in step. toString
 * formats a multi-line summary for display, and isApproved judges the outcome from the response
 * code alone.
 */
package com.quavirex.poslib.host.entities;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.quavirex.poslib.host.Host;

@Entity
public class TransactionResult implements Parcelable {

    /**
     * Required by Parcelable; createFromParcel delegates to the protected Parcel constructor.
     */
    public static final Creator<TransactionResult> CREATOR = new Creator<TransactionResult>() {
        @Override
        public TransactionResult createFromParcel(Parcel in) {
            return new TransactionResult(in);
        }

        @Override
        public TransactionResult[] newArray(int size) {
            return new TransactionResult[size];
        }
    };
    /**
     * Not written to the parcel, so after unparcelling it is null until set again.
     */
    public Host.TransactionType transactionType;

    // Note: this field cannot be null
    @PrimaryKey
    @NonNull
    public String RRN = "";
    public String authID = "";
    public String STAN = "";
    public String PAN = "";
    public String transactionStatus = "";
    public String responseCode = "";
    public String transactionStatusReason = "";
    public String accountType = "";
    public String batchNumber = "";
    public String merchantID = "";
    public String isoTransmissionDateTime = "";
    public String terminalID = "";
    public String originalForwardingInstitutionCode = "";
    public String cardHolderName = "";
    public String cardExpiry = "";
    public String TSI = "";
    public String TVR = "";
    public String AID = "";
    /**
     * Unlike the other strings, this starts as null, not as an empty string.
     */
    public String vasTransactionResult = null;
    /**
     * Private with accessors below; written to the parcel as one byte.
     */
    private boolean isRolledBack = false;
    public long amount;
    public long additionalAmount;
    public long longDateTime;
    @Ignore
    public String issuerAuthData91;
    @Ignore
    public String issuerScript71;
    @Ignore
    public String issuerScript72;

    /**
     * Reads happen strictly in write order. For example, the byte at the rolled-back position must
     * come after the three longs, or every following field shifts.
     */
    protected TransactionResult(Parcel in) {
        RRN = in.readString();
        authID = in.readString();
        STAN = in.readString();
        PAN = in.readString();
        transactionStatus = in.readString();
        responseCode = in.readString();
        transactionStatusReason = in.readString();
        accountType = in.readString();
        batchNumber = in.readString();
        merchantID = in.readString();
        isoTransmissionDateTime = in.readString();
        terminalID = in.readString();
        originalForwardingInstitutionCode = in.readString();
        cardHolderName = in.readString();
        cardExpiry = in.readString();
        amount = in.readLong();
        additionalAmount = in.readLong();
        longDateTime = in.readLong();
        // Any non-zero byte counts as true, matching the 1 or 0 that writeToParcel writes.
        isRolledBack = in.readByte() != 0;
        issuerAuthData91 = in.readString();
        issuerScript71 = in.readString();
        issuerScript72 = in.readString();
        vasTransactionResult = in.readString();
        TVR = in.readString();
        TSI = in.readString();
        AID = in.readString();
    }

    public TransactionResult() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here defines the parcel format read by the protected constructor. Strings come
     * first, then amount, additionalAmount and longDateTime, then the rolled-back byte, then the
     * issuer fields, vasTransactionResult, TVR, TSI and AID.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(RRN);
        dest.writeString(authID);
        dest.writeString(STAN);
        dest.writeString(PAN);
        dest.writeString(transactionStatus);
        dest.writeString(responseCode);
        dest.writeString(transactionStatusReason);
        dest.writeString(accountType);
        dest.writeString(batchNumber);
        dest.writeString(merchantID);
        dest.writeString(isoTransmissionDateTime);
        dest.writeString(terminalID);
        dest.writeString(originalForwardingInstitutionCode);
        dest.writeString(cardHolderName);
        dest.writeString(cardExpiry);
        dest.writeLong(amount);
        dest.writeLong(additionalAmount);
        dest.writeLong(longDateTime);
        dest.writeByte((byte) (isRolledBack ? 1 : 0));
        dest.writeString(issuerAuthData91);
        dest.writeString(issuerScript71);
        dest.writeString(issuerScript72);
        dest.writeString(vasTransactionResult);
        dest.writeString(TVR);
        dest.writeString(TSI);
        dest.writeString(AID);
    }


    @NonNull
    @Override
    public String toString() {
        // Prints the PAN as stored, without masking; amounts print as raw longs.
        return "TERMINAL ID: " + this.terminalID + "\n" +
                "AUTH ID: " + this.authID + "\n" +
                "STAN: " + this.STAN + "\n" +
                "RRN: " + this.RRN + "\n" +
                "CARDHOLDER: " + this.cardHolderName + "\n" +
                "PAN: " + this.PAN + "\n" +
                "EXPIRY DATE: " + this.cardExpiry + "\n" +
                "AMOUNT: " + this.amount + "\n" +
                "ADDITIONAL AMOUNT: " + this.additionalAmount + "\n" +
                "TRANSACTION TYPE: " + this.transactionType + "\n" +
                "RESPONSE CODE: " + this.responseCode + "\n" +
                "AID: " + this.AID + "\n" +
                "TVR: " + this.TVR + "\n" +
                "TSI: " + this.TSI + "\n" +
                "TRANSACTION STATUS: " + this.transactionStatus + "\n" +
                "TRANSACTION STATUS REASON: " + this.transactionStatusReason + "\n" +
                "ACCOUNT TYPE: " + this.accountType + "\n" +
                "BATCH NUMBER: " + this.batchNumber + "\n" +
                "MERCHANT ID: " + this.merchantID + "\n" +
                "Original Forwarding Institution Code: " + this.originalForwardingInstitutionCode + "\n" +
                "ISO TRANSMISSION DATE & TIME: " + this.isoTransmissionDateTime + "\n";
    }

    /**
     * Compares the trimmed code with "00", so " 00 " counts as approved and "01" does not. A null
     * responseCode, possible after unparcelling a null string, throws NullPointerException.
     */
    public boolean isApproved() {
        return this.responseCode.trim().equals("00");
    }

    public boolean isRolledBack() {
        return isRolledBack;
    }

    public void setRolledBack(boolean rolledBack) {
        isRolledBack = rolledBack;
    }
}
