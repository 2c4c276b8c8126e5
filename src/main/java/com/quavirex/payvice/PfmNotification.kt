/*
 * Builds one notification per finished transaction on channel "Default". It shows the category,
 * product, amount in naira, approval status and a reference. Each of the three overloads converts
 * its input to naira and a reference text, then calls show().
 */
package com.quavirex.payvice

import android.app.NotificationManager
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.quavirex.poslib.host.entities.TransactionResult

/**
 * Tells the agent about a finished card or VAS transaction with a notification (channel
 * "Default"): what was sold, the amount in naira, and whether it was approved.
 */
class PfmNotification {

    fun sendNotification(result: TransactionResult, activity: AppCompatActivity) {
        // Uses the transaction type's name as the product, or "Card" when the type is null.
        sendNotification(result, activity, result.transactionType?.name ?: "Card", "Card")
    }

    fun sendNotification(result: TransactionResult, activity: AppCompatActivity, vasProduct: String, vasCategory: String) {
        // Divides the amount by 100, e.g. 150000 shows as NGN 1,500.00.
        show(activity, vasProduct, vasCategory, result.amount / 100.0, result.responseCode, "RRN " + result.RRN)
    }

    fun sendNotification(vasProduct: String, vasCategory: String, amount: Int, context: Context, rescode: String, mid: String) {
        // This amount is shown as given, with no division.
        show(context, vasProduct, vasCategory, amount.toDouble(), rescode, "MID $mid")
    }

    private fun show(context: Context, product: String, category: String, naira: Double, responseCode: String, reference: String) {
        // Only "00" counts as approved; "51" shows "Declined (51)".
        val status = if (responseCode == "00") "Approved" else "Declined ($responseCode)"
        val text = "$category $product: NGN ${"%,.2f".format(naira)} $status, $reference"
        // The id is reference.hashCode(), so a later notification with the same reference text
        // replaces the earlier one.
        val notification = NotificationCompat.Builder(context, "Default")
            .setColor(ContextCompat.getColor(context, R.color.accent))
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle("Payvice")
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setAutoCancel(true)
            .build()
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .notify(reference.hashCode(), notification)
    }
}
