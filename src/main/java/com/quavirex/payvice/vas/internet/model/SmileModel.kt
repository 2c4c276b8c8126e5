/*
 * Defines the request and response shapes for a Smile internet service: customer validation,
 * bundle listing, top-up, subscription and transaction status. If Gson is built with
 * excludeFieldsWithoutExposeAnnotation, it reads and writes only @Expose fields, so unmarked ones
 * such as version and some type fields are skipped. Response classes give every parameter a
 * default, so Kotlin generates a no-arg constructor and Gson keeps those defaults for any JSON
 * field that is absent. Bundle also implements Parcelable so bundle lists can be passed between
 * Android components.
 */
package com.quavirex.payvice.vas.internet.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import java.io.Serializable
import java.util.ArrayList

class SmileModel {

    /**
     * password and pin are nullable so callers can leave them out; by default Gson drops null
     * fields from the JSON body.
     */
    data class SmileTransactionStatusRequest(
        @Expose
        val reference: String,
        @Expose
        val wallet: String,
        @Expose
        val username: String,
        @Expose
        val password: String?,
        @Expose
        val pin: String?)

    data class SmileValidateCustomerRequest (@Expose var account:String,
                                             @Expose var service:String,
                                             @Expose val type:String,
                                             @Expose val channel:String,
                                             val version:String="3.3.1")

    /**
     * If the body has no data object, the default SmileValidateCustomerData is used, and its error
     * flag is true.
     */
    data class SmileValidateCustomerResponse(@Expose val responseCode:String="N/A",
                                             @Expose val message:String="N/A",
                                             @Expose val data: SmileValidateCustomerData = SmileValidateCustomerData()):
        Serializable

    /**
     * error defaults to true, so a reply missing this field is treated as a failure rather than a
     * success.
     */
    data class SmileValidateCustomerData(
        val error: Boolean = true,
        val message: String = "N/A",
        val customerName: String = "N/A",
        val responseCode: String = "N/A",
        val description: String = "N/A",
        val productCode: String = "N/A"
    )
            
    data class SmileTopUpRequestDetails   (@Expose val pin: String,
                                           @Expose val phone: String,
                                           @Expose val amount: String,
                                           @Expose val service: String,
                                           @Expose val productCode: String,
                                           @Expose val paymentMethod: String,
                                           @Expose val locationData: String,
                                           val type:String,
                                           @Expose val imei: String,
                                           @Expose val clientReference: String)

data class SmileSubscribe   (@Expose val pin: String,
                             @Expose val phone: String,
                             @Expose val code: String,
                             @Expose val service: String,
                             val type: String,
                             @Expose val productCode: String,
                             @Expose val paymentMethod: String,
                             @Expose val locationData: String,
                             @Expose val clientReference: String)
               
data class SmileSuccessResponse(
        @Expose
        val responseCode:String="N/A",
        @Expose
        val message:String="N/A",
        @Expose
        val data: SmileSubscriptionData = SmileSubscriptionData()
):Serializable

/**
 * Defaults describe a failed call (error true, server-error message), so a missing data block
 * never reads as a completed subscription.
 */
data class SmileSubscriptionData(
        @Expose
        val error:Boolean=true,
        @Expose
        val message: String="Error form Server",
        @Expose
        val transactionID:String= "N/A",
        @Expose
        val reference:String="N/A",
        @Expose
        val responseCode:String="N/A",
        @Expose
        val bundle:String="N/A",
        @Expose
        val amount: String = "N/A"
):Serializable

    /**
     * type is nullable here, unlike the validation request; version defaults to "3.3.1" as there.
     */
    data class SmileGetBundlesRequest(
            @Expose
            val service:String,
            @Expose
            val channel:String,
            @Expose
            val account:String,
            @Expose
            val type:String?,
            val version:String="3.3.1")

    data class SmileGetBundleResponse(@Expose
                                      val responseCode:String="N/A",
                                      @Expose
                                      val message:String="N/A",
                                      @Expose
                                      val data:SmileGetBundleResponseData= SmileGetBundleResponseData()
    ):Serializable


/**
 * bundles defaults to an empty list when the key is absent, but an explicit JSON null still yields
 * null, so callers must handle both.
 */
data class SmileGetBundleResponseData(
        @Expose
        val error:Boolean=true,
        @Expose
        val message: String="N/A",
        @Expose
        val bundles:List<Bundle>?= ArrayList()
):Serializable



/**
 * Numeric fields default to 0 and text fields to "N/A"; name and validity are nullable because
 * Parcel.readString can return null.
 */
data class Bundle ( @Expose
                    val name:String?="N/A",
                    @Expose
                    val code: Int= 0,
                    @Expose
                    val displayPrice:Int=0,
                    @Expose
                    val price:Int=0,
                    @Expose
                    val fee:Int=0,
                    @Expose
                    val validity:String?="N/A"):Parcelable, Serializable {

    // Reads fields in the same order writeToParcel writes them
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString())

    /**
     * Write order must match the Parcel constructor's read order; swapping two ints would silently
     * exchange values such as price and fee.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeInt(code)
        dest.writeInt(displayPrice)
        dest.writeInt(price)
        dest.writeInt(fee)
        dest.writeString(validity)
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR produces the static CREATOR field that Android looks up to
     * rebuild Bundle instances.
     */
    companion object CREATOR : Parcelable.Creator<Bundle> {
        override fun createFromParcel(parcel: Parcel): Bundle {
            return Bundle(parcel)
        }

        /**
         * Returns an all-null array of the requested size, which the Parcel then fills.
         */
        override fun newArray(size: Int): Array<Bundle?> {
            return arrayOfNulls(size)
        }
    }
}



}
