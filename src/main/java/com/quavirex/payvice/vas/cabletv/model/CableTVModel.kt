/*
 * Holds the request and response shapes for cable TV lookups and subscription payments, grouped as
 * nested data classes inside one container class. The classes with no default values, apart from
 * version and the addon fields, are the bodies callers fill in: a lookup, then a subscription or
 * top-up. The response classes give every field a default ("N/A", 0, an empty list, or error =
 * true), so an object missing fields still builds. Response objects nest each other: a lookup
 * response wraps lookup data, which holds bouquets, pricing options and renewal details.
 */
package com.quavirex.payvice.vas.cabletv.model

import java.io.Serializable

/**
 * Has no members of its own and only groups the nested classes, so callers refer to them as
 * CableTVModel.Bouquet and so on.
 */
class CableTVModel {

    /**
     * Lookup input for the Multichoice path keyed by account. Every field but version has no
     * default, so each must be passed.
     */
    data class MultichoiceLookupDetails(val account: String,
                                        val channel: String,
                                        val service: String,
                                        val type: String,
                                        val version: String = "3.3.1")

    /**
     * Lookup input for the Startimes path keyed by smartCardCode; unlike the Multichoice lookup it
     * also carries an amount.
     */
    data class StartimeLookupDetails(val amount: String,
                                     val channel: String,
                                     val service: String,
                                     val smartCardCode: String,
                                     val type: String,
                                     val version: String = "3.3.1")

    /**
     * Because every parameter has a default, Kotlin also generates a no-argument constructor, and
     * an object built that way holds only placeholders.
     */
    data class MultichoiceLookupResponse(val data: MultichoiceLookupData = MultichoiceLookupData(),
                                         val message: String = "N/A",
                                         val responseCode: String = "N/A")

    /**
     * The error field defaults to true, so a data object built without that field reads as a
     * failure rather than a success. Callers that test error get this failure by default.
     */
    data class MultichoiceLookupData(val account: String = "N/A",
                                     val basketId: String = "N/A",
                                     val bouquetCode: String = "N/A",
                                     val bouquets: List<Bouquet> = ArrayList(),
                                     val customerNumber: String = "N/A",
                                     val date: String = "N/A",
                                     val description: String = "N/A",
                                     val error: Boolean = true,
                                     val message: String = "N/A",
                                     val name: String = "N/A",
                                     val productCode: String = "N/A",
                                     val ref: String = "N/A",
                                     val renew: Renew = Renew(),
                                     val responseCode: String = "N/A",
                                     val serviceId: String = "N/A",
                                     val type: String = "N/A",
                                     val unit: String = "N/A")

    /**
     * One purchasable bouquet from a lookup. amount and primaryAmount are strings while the prices
     * in availablePricingOptions are Ints, so comparing them needs a conversion.
     */
    data class Bouquet(val amount: String = "N/A",
                       val availablePricingOptions: List<AvailablePricingOption> = ArrayList(),
                       val code: String = "N/A",
                       val description: String = "N/A",
                       val name: String = "N/A",
                       val primaryAmount: String = "N/A")

    /**
     * Renewal details for the current subscription, Serializable together with CurrentPlan and
     * Item, which it nests. hasDiscount defaults to true and invoicePeriod to 0 when the fields
     * are absent.
     */
    data class Renew(
            val currentBouquet: String = "N/A",
            val currentPlan: CurrentPlan = CurrentPlan(),
            val dueDate: String = "N/A",
            val hasDiscount: Boolean = true,
            val invoicePeriod: Int = 0,
            val outstandingAmount: String = "N/A"
    ) : Serializable

    /**
     * A pricing option for a bouquet, with all amounts as Int. For example, a price of 5000 paired
     * with monthsPaidFor 3 is held exactly as given; this class derives nothing from it.
     */
    data class AvailablePricingOption(val invoicePeriod: Int = 0,
                                      val monthsPaidFor: Int = 0,
                                      val price: Int = 0,
                                      val totalAmount: Int = 0)  : Serializable

    /**
     * The plan now active. amount is an Int total, and items lists its parts, each with its own
     * Int price.
     */
    data class CurrentPlan(val amount: Int = 0,
                           val items: List<Item> = ArrayList()) : Serializable

    data class Item(val code: String = "N/A",
                    val description: String = "N/A",
                    val name: String = "N/A",
                    val price: Int = 0) : Serializable

    /**
     * message is the only var in these classes, so it can be changed in place after the object is
     * built; every other field is read-only and changes only through copy.
     */
    data class MultichoiceSubscriptionResponse(val data: MultichoiceSubDetails = MultichoiceSubDetails(),
                                               var message: String = "N/A",
                                               val responseCode: String = "N/A") : Serializable

    /**
     * Result details of a Multichoice payment, holding several reference fields (ref, reference,
     * clientReference, externalReference, auditReferenceNumber). response is nullable, so readers
     * must handle null even though its default is a filled object.
     */
    data class MultichoiceSubDetails(val account: String = "N/A",
                                     val amount: String = "N/A",
                                     val auditReferenceNumber: String = "N/A",
                                     val bouquetCode: String = "N/A",
                                     val bouquetName: String = "N/A",
                                     val clientReference: String = "N/A",
                                     val date: String = "N/A",
                                     val error: Boolean = true,
                                     val externalReference: String = "N/A",
                                     val message: String = "N/A",
                                     val ref: String = "N/A",
                                     val reference: String = "N/A",
                                     val response: MultichoiceSubResponse? = MultichoiceSubResponse(),
                                     val responseCode: String = "N/A",
                                     val reversal: Boolean = false,
                                     val sequence: String = "N/A") : Serializable

    /**
     * customerCareReferenceId and errorCode are typed Any, so readers must check their runtime
     * type before using them as a string or a number.
     */
    data class MultichoiceSubResponse(val auditReferenceNumber: String = "N/A",
                                      val customerCareReferenceId: Any = Any(),
                                      val done: String = "N/A",
                                      val errorCode: Any? = Any(),
                                      val errorId: String = "N/A",
                                      val errorMessage: String = "N/A",
                                      val exchangeReference: String = "N/A",
                                      val status: String = "N/A") : Serializable

    /**
     * Startimes counterpart of MultichoiceLookupResponse, with the same data, message and
     * responseCode layout.
     */
    data class StartimesLookupResponse(val data: StartimeLookupData = StartimeLookupData(),
                                       val message: String = "N/A",
                                       val responseCode: String = "N/A")

    /**
     * status is an Int here, while the Multichoice lookup has no status field. error again
     * defaults to true.
     */
    data class StartimeLookupData(val balance: String = "N/A",
                                  val bouquet: String = "N/A",
                                  val bouquets: List<StartimeBouquet> = ArrayList(),
                                  val description: String = "N/A",
                                  val error: Boolean = true,
                                  val message: String = "N/A",
                                  val name: String = "N/A",
                                  val productCode: String = "N/A",
                                  val responseCode: String = "N/A",
                                  val smartCardCode: String = "N/A",
                                  val status: Int = 0)

    /**
     * A Startimes bouquet has no price field of its own; its amounts sit in cycles.
     */
    data class StartimeBouquet(val cycles: StartimeCycles = StartimeCycles(),
                               val name: String = "N/A")

    /**
     * Holds one Int for each billing cycle, daily, weekly and monthly, each 0 when absent.
     */
    data class StartimeCycles(val daily: Int = 0,
                              val monthly: Int = 0,
                              val weekly: Int = 0)

    /**
     * Same outer layout as the Startimes lookup response, so the same code pattern can read data,
     * message and responseCode.
     */
    data class StartimesSubResponse(val data: StartimesSubData = StartimesSubData(),
                                    val message: String = "N/A",
                                    val responseCode: String = "N/A")

    /**
     * amount is an Int here, while the Multichoice subscription details hold amount as a String.
     */
    data class StartimesSubData(val amount: Int = 0,
                                val bouquet: String = "N/A",
                                val clientReference: String = "N/A",
                                val description: String = "N/A",
                                val error: Boolean = true,
                                val externalReference: String = "N/A",
                                val message: String = "N/A",
                                val name: String = "N/A",
                                val transactionID: String = "N/A",
                                val reference: String = "N/A",
                                val responseCode: String = "N/A",
                                val sequence: String = "N/A",
                                val smartCardCode: String = "N/A")

    /**
     * Subscription request for a Startimes bouquet. cycle is free text, so its value is not
     * checked against StartimeCycles here.
     */
    data class StartimesRequestBody(val bouquet: String,
                             val clientReference: String,
                             val cycle: String,
                             val paymentMethod: String,
                             val phone: String,
                             val pin: String,
                             val productCode: String,
                             val imei: String,
                             val service: String,
                             val locationData: String,
                             val channel: String,
                             val version: String = "3.3.1")

    /**
     * Top-up request that sends an amount instead of a bouquet and cycle; the other fields match
     * StartimesRequestBody.
     */
    data class StartimesTopUpRequestBody(val clientReference: String,
                                  val paymentMethod: String,
                                  val phone: String,
                                  val pin: String,
                                  val productCode: String,
                                  val amount: String,
                                  val service: String,
                                  val imei: String,
                                  val locationData: String,
                                  val channel: String,
                                  val version: String = "3.3.1")

    /**
     * productMonths, totalAmount and renew have no defaults but come after the defaulted version
     * and addon fields. A caller that leaves the addon fields at their "N/A" default must
     * therefore pass these three by name.
     */
    data class MultichoiceTvRequestBody(val clientReference: String,
                                  val code: String,
                                  val paymentMethod: String,
                                  val phone: String,
                                  val pin: String,
                                  val productCode: String,
                                  val service: String,
                                  val imei: String,
                                  val locationData: String,
                                  val channel: String,
                                  val version: String = "3.3.1",
                                  val addonCode: String = "N/A",
                                  val addonMonths: String = "N/A",
                                  val addonPrice: String = "N/A",
                                  val productMonths: Int,
                                  val totalAmount: String,
                                  val renew: Boolean)

}
