/*
 * Shared helpers for activities: they launch screens for a result, format values, move Rx work
 * between threads, build PDFs and prepare request credentials. The launchers use fixed request
 * codes so callers can tell the results apart in onActivityResult. The contact picker, PIN entry
 * and payment options each return with their own code. The three runSafelyOnBackground overloads
 * do the same job: work runs on the IO scheduler and results arrive on the Android main thread.
 * genereteBody draws a key/value receipt on one PDF page, writes it to app-specific storage and
 * returns a FileProvider URI for sharing.
 */
package com.quavirex.payvice.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.os.Environment
import android.provider.ContactsContract
import android.util.Log
import android.widget.EditText
import androidx.core.content.FileProvider
import com.google.gson.Gson
import com.quavirex.payvice.App
import com.quavirex.payvice.R
import com.quavirex.payvice.activities.MyApplication
import com.quavirex.payvice.activities.PaymentOptionActivity
import com.quavirex.payvice.activities.ResultVasActivity
import com.quavirex.payvice.activities.ResultVasActivity2
import com.quavirex.payvice.activities.UserPinEntryActivity
import com.quavirex.payvice.commons.ServiceResult
import com.quavirex.payvice.data.source.local.AppDB
import com.quavirex.payvice.data.source.local.entitiy.Card
import com.quavirex.payvice.network.Util
import com.quavirex.payvice.paymentprocessors.DebitCardProcessor
import com.quavirex.payvice.vas.internet.model.SmileModel
import com.quavirex.payvicegamesdk.TamsResponse
import com.lornetro.richard.payviceconnect.wrapper.PayviceServices
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.text.DecimalFormat

const val SMILE_APPROVED_STATUS = false

/**
 * Returns a new lambda that forwards each value unchanged to action.
 */
fun <T> getSubscriber(action: (T) -> Unit): (T) -> Unit {
    return {
        action(it)
    }
}

/**
 * Throwable here is a type parameter that shadows kotlin.Throwable, so any second argument type is
 * accepted.
 */
fun <T, Throwable> getSubscriber(action: (T, Throwable) -> Unit): (T, Throwable) -> Unit {
    return { o1, o2 -> action(o1, o2) }
}


/**
 * The application context must be App and its vasRequestHandler must be set; otherwise the cast or
 * !! throws.
 */
fun getPayviceServices(context: Context) = (context.applicationContext as App).vasRequestHandler!!

fun Context.getDb() = (applicationContext as App).getDb()

/**
 * A response counts as approved exactly when data.error is false.
 */
fun isApproved(response: SmileModel.SmileSuccessResponse) : Boolean {
    return  !response.data.error
}


/**
 * Callers compare this against requestCode in onActivityResult to find the contact picker's
 * result.
 */
const val GET_CONTACT_REQUEST_CODE = 100

fun getPhoneContacts(activity: Activity) {
    val intent = Intent(Intent.ACTION_PICK)
    // Setting the phone content type limits the picker to phone-number entries, so the returned
    // URI points to a phone data row.
    intent.type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE
    activity.startActivityForResult(Intent.createChooser(intent, "Select Contact"), GET_CONTACT_REQUEST_CODE);
}


fun showPinEntry(activity: Activity) {
    activity.startActivityForResult(Intent(activity, UserPinEntryActivity::class.java), UserPinEntryActivity.PIN_REQUEST_CODE)

}
fun showRenewPinEntry(activity: Activity) {
    // Same screen as showPinEntry, but the renew request code lets the caller route the result to
    // a different flow.
    activity.startActivityForResult(Intent(activity, UserPinEntryActivity::class.java), UserPinEntryActivity.RENEW_PIN_REQUEST_CODE)

}



fun Activity.showPaymentOption(mode: PaymentOption.Mode, amount: Int, beneficiary: String, justWallet: Boolean =false, amt: String = "" , justwalletAndMpos:Boolean=false) {
    val intent = Intent(this, PaymentOptionActivity::class.java)
    intent.putExtra(PaymentOptionActivity.EXTRA_MODE, mode)
    // A nonzero amount wins. For example, amount=2000 sends "2000" and ignores amt, while amount=0
    // with amt="1500.50" sends "1500.50".
    intent.putExtra(PaymentOptionActivity.EXTRA_AMOUNT,if(amount!= 0) amount.toString() else amt)
    intent.putExtra(PaymentOptionActivity.EXTRA_BENEFICIARY, beneficiary)
    intent.putExtra(PaymentOptionActivity.JUST_WALLET,justWallet)
    startActivityForResult(intent, PaymentOptionActivity.REQUEST_CODE)
}
/** The same, for callers that pass the activity first (FundWalletActivity, JambActivity); hasCash is not read. */
@JvmName("showPaymentOptionFor")
fun showPaymentOption(activity: Activity, mode: PaymentOption.Mode, intAmount: Int, beneficiary: String, justWallet: Boolean = false, amount: String? = "", hasCash: Boolean = false) =
        activity.showPaymentOption(mode, intAmount, beneficiary, justWallet, amount ?: "")

/**
 * Same extras as showPaymentOption, but the result comes back under RENEW_REQUEST_CODE.
 */
fun Activity.showRenewPaymentOption(mode: PaymentOption.Mode, amount: Int, beneficiary: String, justWallet: Boolean =false, amt: String = "" , justwalletAndMpos:Boolean=false) {
    val intent = Intent(this, PaymentOptionActivity::class.java)
    intent.putExtra(PaymentOptionActivity.EXTRA_MODE, mode)
    intent.putExtra(PaymentOptionActivity.EXTRA_AMOUNT,if(amount!= 0) amount.toString() else amt)
    intent.putExtra(PaymentOptionActivity.EXTRA_BENEFICIARY, beneficiary)
    intent.putExtra(PaymentOptionActivity.JUST_WALLET,justWallet)
    startActivityForResult(intent, PaymentOptionActivity.RENEW_REQUEST_CODE)
}



/**
 * Only user interaction is blocked and the text is greyed; code can still change the text.
 */
fun blurText(editText: EditText) {
    editText.isFocusable = false
    editText.isFocusableInTouchMode = false
    editText.isClickable = false
    editText.setTextColor(editText.resources.getColor(R.color.un_editable_text))
}

/**
 * For example, "+123 456 789" has length over 4 and a leading "+". Every occurrence of its first
 * four characters "+123" becomes "0", giving "0 456 789", and removing spaces gives "0456789".
 * Other input is returned unchanged, spaces included.
 */
fun String.normalizePhoneNumber() : String {
    var phone = this
    if (phone.length > 4) {
        if (phone.startsWith("+") ){
            phone = phone.replace(phone.substring(0, 4), "0")
            //remove all spaces if any
            phone = phone.replace(" ","")

        }
    }
    return phone
}

/**
 * Message priority is the throwable's own non-empty message, then its cause's message, then a
 * generic text. A null throwable shows nothing.
 */
fun showError(activity: Activity, throwable: Throwable?) {
    var s: String? = null
    if(throwable != null) {
        if(!throwable.localizedMessage.isNullOrEmpty())
            s = throwable.localizedMessage
        else if(throwable.cause!= null) {
            s = throwable.cause?.localizedMessage ?: "Error occurred. Please try again"
        } else {
            s= "Error occurred. Please try again"
        }

        Helper.showInfoDialog(activity, "Error", s)

    }
}

fun showResultScreen(activity: Activity, serviceResult: ServiceResult) {
    // Finishing first means Back from the result screen does not return to this activity.
    activity.finish()
    activity.startActivity(Intent(activity, ResultVasActivity::class.java).putExtra(ResultVasActivity.EXTRA_RESULT, serviceResult))
}

fun Activity.showResultScreen2(datatoPrint: ResultVasActivity2.PrintData) {
    finish()
    val intent=Intent(this, ResultVasActivity2::class.java)
    Log.e("JambActivity "," In here ")
    // The key includes a trailing space, so the receiving activity must read it with exactly the
    // same string.
    intent.putExtra("print data ",datatoPrint);
    startActivity(intent)
}

fun genereteBody(data: Map<String, String>, primaryColor: Int, fileName: String, context: Context, logo: Int, header: String, footerMessage: String): Uri {

    val pdfDocument = PdfDocument()
    val paint = Paint()
    val mpaint = Paint()
    val rpaint = Paint()
    var y = 70.0f
    paint.color = primaryColor
    // One 400x600 page, so lmargin below is 200 and rmargin is 390.
    val pageInfo: PdfDocument.PageInfo? = PdfDocument.PageInfo.Builder(400, 600, 1).create();
    val myPage = pdfDocument.startPage(pageInfo)
    val canvas: Canvas = myPage.canvas
    val pageWidth = pageInfo!!.pageWidth
    val pageHeight = pageInfo.pageHeight
    val logoheight = 20
    val logowidth = 100
    val lmargin = (pageWidth / 2).toFloat()
    val rmargin = pageWidth - 10.toFloat()
    rpaint.textAlign = Paint.Align.LEFT


    var bmp = BitmapFactory.decodeResource(context.resources, logo)
    var scaledbmp = Bitmap.createScaledBitmap(bmp, logowidth, logoheight, false)
    // The 100x20 logo is placed at x=155 and y=20, roughly centred. The header goes at y=60, just
    // above the rule at y=70.
    canvas.drawBitmap(scaledbmp, (pageWidth / 2).toFloat() - 45, 20.toFloat(), paint)
    canvas.drawText(header, ((pageWidth / 2) - 55).toFloat(), y - 10, paint)

    mpaint.color = context.resources.getColor(R.color.colorAccent)
    canvas.drawLine(70.toFloat(), y, rmargin, y, paint)
    // Each entry sits 25 units below the previous one: 95, 120, and so on. With one page, entries
    // after the 17th (y=495) fall below the footer line at y=500.
    data.forEach {

        paint.textAlign = Paint.Align.LEFT
        y = y + 25
        var key = (it.key + " : ")
        var value = it.value.toString()
        var xaxis = 70.toFloat()
        var keylength = key.length.toFloat()
        // value column offset chosen by key length
        xaxis = when {
            keylength >= 1 && keylength <= 8 -> {
                (keylength + 2.5f) * 10
            }
            keylength >= 9 && keylength <= 11 -> {
                (keylength + 2.2f) * 10
            }
            keylength >= 12 && keylength <= 14 -> {
                (keylength + 1.6f) * 10
            }
            keylength >= 15 && keylength <= 17 -> {
                (keylength + 1.9f) * 10
            }
            else ->
                (keylength - 0.9f) * 10
        }

        canvas.drawText(key, 70.toFloat(), y, paint)
        // Values use rpaint with default size and colour, left-aligned at the computed x.
        canvas.drawText(value, xaxis, y, rpaint)
    }

    canvas.drawLine(70.toFloat(), pageHeight - 100.toFloat(), rmargin, pageHeight - 100.toFloat(), paint)
    paint.textSize = 7.toFloat()
    canvas.drawText(footerMessage, lmargin - 50, (pageHeight - 90).toFloat(), paint)
    pdfDocument.finishPage(myPage)
    // The file goes in app-specific external Downloads. createNewFile does nothing if the file
    // exists, and the stream below then overwrites it.
    val file = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
            fileName)
    file.createNewFile()
    // The authority must match a FileProvider declared for the app. The URI is built before
    // writing, so it is returned even when the write throws and the error is only printed.
    val contentUri = FileProvider.getUriForFile(context, "com.quavirex.payvice.provider", file)
    try {
        FileOutputStream(file).use { pdfDocument.writeTo(it) }
    } catch (e: Throwable) {
        e.printStackTrace()
    } finally {
        pdfDocument.close()
    }

    return contentUri
}

fun Int.toCurrencyString(): String {
    // Uses the default locale's number format; for example, 1234567 becomes "1,234,567" under a
    // US-style locale.
    val formatter = DecimalFormat.getInstance()
    return formatter.format(this)

}

fun amountToSafeInt(amount: String): Int {
    // Truncates toward zero, so "1500.75" gives 1500. Non-numeric text throws
    // NumberFormatException.
    return amount.toDouble().toInt()
}


fun <T> Single<T>.runSafelyOnBackground(): Single<T> {
    // subscribeOn puts the upstream work on the IO pool, and observeOn delivers emissions and
    // errors on the main thread for UI updates.
    return this.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
}

fun <T> io.reactivex.Observable<T>.runSafelyOnBackground(): io.reactivex.Observable<T> {
    return this.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}

fun <T> Flowable<T>.runSafelyOnBackground(): Flowable<T> {
    return this.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
}

fun processTransaction(processor: DebitCardProcessor, amount: Int, card: Card?): Flowable<TamsResponse> {
    // A linked card is charged directly; without one the processor's plain debit flow is used.
    if (card != null)
        processor.payWithLinkedCard(amount, card)
    else
        processor.payWithDebit(amount)

    // The payment is started before this returns, so callers read its outcome from the processor's
    // response Flowable.
    return processor.response
}

fun generateSignatureAndToken(body: Any): Pair<String, String> {
    // The signature covers the Gson JSON of body. It is returned as the first element and
    // MyApplication's token as the second.
    val signature: String = Util.signature(Gson().toJson(body))
    val token = MyApplication.getToken()
    return Pair(signature, token)
}
