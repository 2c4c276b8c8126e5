/*
 * Serializable transaction-result holder in which setting the success flag, through the
 * constructor or setStatus, picks the approved or declined drawable and default message. A custom
 * message replaces the default whenever it differs from "N/A". The amount is kept as a
 * preformatted naira string rather than a number.
 */
package com.quavirex.payvice.commons;

import com.quavirex.payvice.R;

import java.io.Serializable;
import java.text.DecimalFormat;

import lombok.AccessLevel;
import lombok.Getter;

public class StatusObject implements Serializable {
    public static final String STATUS_APPROVED = "Transaction Approved";
    public static final String STATUS_DECLINED = "Transaction Declined";
    public static final int STATUS_APPROVED_DRAWABLE = R.drawable.ic_check_circle_24dp;
    public static final int STATUS_DECLINED_DRAWABLE = R.drawable.ic_declined_vector;

    public String statusRecipient = "Self";

    public String statusService = "";

    public String statusReason = "";

    private String statusMessage;

    /**
     * "N/A" is the sentinel for no custom message; both getStatusMessage and processStatus test
     * for it.
     */
    public String message = "N/A";
    @Getter
    private int status_drawable;
    @Getter
    private String statusAmount = "₦ 0";

    // An explicit message overrides the status-derived one.
    public String getStatusMessage() {
        return message.equals("N/A") ? statusMessage : message;
    }

    public void setStatusAmount(double amount) {
        // Uses the default-locale number format, so in an English locale 1234.5 becomes "₦
        // 1,234.5".
        this.statusAmount = "₦ " + DecimalFormat.getInstance().format(amount);
    }

    public void setStatusAmountInKobo(long amount) {
        // Divides by 100.0 so fractions survive, e.g. 123450 becomes 1234.5 and then "₦ 1,234.5".
        setStatusAmount(amount / 100.0);
    }

    @Getter(AccessLevel.NONE)
    private boolean successful;

    public final boolean statusIsApproved() {
        return successful;
    }

    public StatusObject(boolean isSuccess) {
        setStatus(isSuccess);
    }

    /**
     * Final because the constructor calls it, so a subclass cannot run an override before its own
     * fields are set.
     */
    public final void setStatus(boolean successful) {
        this.successful = successful;
        processStatus();
    }

    private void processStatus() {
        if (successful) {
            status_drawable = STATUS_APPROVED_DRAWABLE;
            statusMessage = message.equals("N/A") ? STATUS_APPROVED : message;
        } else {
            status_drawable = STATUS_DECLINED_DRAWABLE;
            statusMessage = message.equals("N/A") ? STATUS_DECLINED : message;
        }
    }
}
