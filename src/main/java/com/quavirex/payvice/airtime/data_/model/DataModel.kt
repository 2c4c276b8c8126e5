/*
 * Holds the request and response models for looking up and buying data subscriptions. The @Json
 * annotations map JSON keys to properties for Moshi, and several fields default to "N/A" when no
 * value is given. DataResponseElements is also Parcelable and Serializable, so a single plan can
 * go through an Android Parcel or Bundle. DataLookUpResponse nests Data, which holds the list of
 * plans, and DataSubscriptionResponse nests SubscriptionData.
 */
package com.quavirex.payvice.airtime.data_.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json
import java.io.Serializable

class DataModel {

    /**
     * Purchase request with no defaults, so every field must be passed; pin is the only one that
     * may be null.
     */
    data class DataSubscriptionDetails(
            val phone: String,
            val code: String,
            val paymentMethod: String,
            val service: String,
            val clientReference: String,
            val pin: String?,
            val locationData: String,
            val imei: String,
            val productCode: String
    )

    /**
     * Only service must be passed; channel and version fall back to their defaults when left out.
     */
    data class DataLookUpDetails(
            val service: String,
            val channel: String = "N/A",
            val version: String = "3.3.1"
    )

    data class DataResponseElements(
            @Json(name = "type") val type: String,
            @Json(name = "tariff_id") @SerializedName("tariff_id") val tariffId: String,
            @Json(name = "code") val code: String,
            @Json(name = "duration") val duration: String,
            @Json(name = "value") val value: String,
            @Json(name = "description") val description: String,
            @Json(name = "amount") val amount: String) : Parcelable, Serializable {
        /**
         * Reads the seven strings in exactly the order writeToParcel writes them; a null string
         * read back throws NullPointerException through !!.
         */
        constructor(parcel: Parcel) : this(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!) {
        }

        /**
         * This write order must match the parcel constructor; reordering or adding a field on one
         * side only would put values into the wrong properties.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(type)
            parcel.writeString(tariffId)
            parcel.writeString(code)
            parcel.writeString(duration)
            parcel.writeString(value)
            parcel.writeString(description)
            parcel.writeString(amount)
        }

        /**
         * Returns 0 because the parcel holds only strings and no file descriptors.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Naming the companion CREATOR gives Android the static CREATOR field it looks for when
         * rebuilding this type from a Parcel.
         */
        companion object CREATOR : Parcelable.Creator<DataResponseElements> {
            override fun createFromParcel(parcel: Parcel): DataResponseElements {
                return DataResponseElements(parcel)
            }

            /**
             * Every slot starts out null for the caller to fill.
             */
            override fun newArray(size: Int): Array<DataResponseElements?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * The data list is nullable but defaults to empty, so readers must handle both null and an
     * empty list.
     */
    data class Data(
            @Json(name = "status") val status: String = "N/A",
            @Json(name = "date") val date: String = "N/A",
            @Json(name = "responseCode") val responseCode: String = "N/A",
            @Json(name = "productCode") val productCode: String = "N/A",
            @Json(name = "data") val `data`: List<DataResponseElements>? = arrayListOf()
    ) : Serializable


    data class DataLookUpResponse(
            @Json(name = "responseCode") val responseCode: String = "N/A",
            @Json(name = "message") val message: String = "N/A",
            @Json(name = "data") val data: Data = Data()
    ) : Serializable

    /**
     * error defaults to true, so an instance built without it reads as a failure.
     */
    data class SubscriptionData(
            @Json(name = "error") val error: Boolean = true,
            @Json(name = "message") val message: String = "N/A",
            @Json(name = "amount") val amount: String = "N/A",
            @Json(name = "ref") val ref: String = "N/A",
            @Json(name = "date") val date: String = "N/A",
            @Json(name = "transactionID") val transactionID: String = "N/A",
            @Json(name = "responseCode") val responseCode: String = "N/A",
            @Json(name = "description") val description: String = "N/A",
            @Json(name = "reference") val reference: String = "N/A"
    ) : Serializable

    /**
     * message and data have no defaults and must always be given.
     */
    data class DataSubscriptionResponse(
            @Json(name = "responseCode") val responseCode: String = "N/A",
            @Json(name = "message") val message: String,
            @Json(name = "data") val data: SubscriptionData
    ) : Serializable



}
