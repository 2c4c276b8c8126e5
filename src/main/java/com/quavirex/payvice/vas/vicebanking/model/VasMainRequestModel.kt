/*
 * Wraps a VasBody under a single field named vas4Data.
 */
package com.quavirex.payvice.vas.vicebanking.model

data class VasMainRequestModel(
    val vas4Data: VasBody
)
