/*
 * Builds a plain-text receipt for a transaction and opens the device's mail-app chooser with it.
 * receiptData gives the rows in a fixed order, sendNotificationMail joins them into the body, and
 * the recipient is the e-mail read from SecureStorage.
 */
package com.quavirex.payvice.util;

import android.app.Activity;
import android.content.Intent;

import com.quavirex.payvice.commons.StatusObject;
import com.quavirex.payvice.securestorage.SecureStorage;

import java.util.LinkedHashMap;
import java.util.Map;

/** Mails the agent (the e-mail stored at sign-up) the receipt of a transaction, through the device's mail app. */
public class EmailHandler {

    public static void sendNotificationMail(Activity activity, StatusObject statusObject) {
        StringBuilder body = new StringBuilder();
        // Each row becomes a line such as "Status : <message>". A null field prints as "null",
        // because StringBuilder appends it that way.
        for (Map.Entry<String, String> row : receiptData(statusObject).entrySet()) {
            body.append(row.getKey()).append(" : ").append(row.getValue()).append('\n');
        }
        Intent mail = new Intent(Intent.ACTION_SEND);
        // The "message/rfc822" type limits the chooser to apps that handle e-mail.
        mail.setType("message/rfc822");
        // SecureStorage must already be built. If no e-mail is stored, the default "" makes the
        // recipient empty.
        mail.putExtra(Intent.EXTRA_EMAIL, new String[]{SecureStorage.retrieve(Helper.USER_EMAIL, "")});
        mail.putExtra(Intent.EXTRA_SUBJECT, statusObject.statusService + ": " + statusObject.getStatusMessage());
        mail.putExtra(Intent.EXTRA_TEXT, body.toString());
        activity.startActivity(Intent.createChooser(mail, "Send receipt"));
    }

    /** The receipt rows, in the form genereteBody (util/Functions.kt) renders to PDF. */
    static Map<String, String> receiptData(StatusObject statusObject) {
        // LinkedHashMap keeps insertion order, so rows always appear as Status, Service,
        // Recipient, Amount, Details.
        Map<String, String> data = new LinkedHashMap<>();
        data.put("Status", statusObject.getStatusMessage());
        data.put("Service", statusObject.statusService);
        data.put("Recipient", statusObject.statusRecipient);
        data.put("Amount", statusObject.getStatusAmount());
        data.put("Details", statusObject.statusReason);
        return data;
    }
}
