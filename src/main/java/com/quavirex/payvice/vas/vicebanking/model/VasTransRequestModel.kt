/*
 * Wraps one VasTransferRequestModel under the vasData property.
 */
package com.quavirex.payvice.vas.vicebanking.model

data class VasTransRequestModel(

    val vasData: VasTransferRequestModel
)
