/*
 * Holds one transfer outcome as an immutable value; status defaults to zero when omitted, and
 * every other field is required text.
 */
package com.quavirex.payvice.models.transfer

data class description(
                      val status : Int =0,
                      val message: String,
                      val description: String,
                      val reference: String,
                      val requeries: String,
                      val pending: String,
                      val account: String,
                      val vendorBankCode: String

)
