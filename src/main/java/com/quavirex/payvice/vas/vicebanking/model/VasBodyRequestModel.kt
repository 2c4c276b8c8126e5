/*
 * Wraps a PFMStateModel under a single field named pfm.
 */
package com.quavirex.payvice.vas.vicebanking.model

data class VasBodyRequestModel(val pfm: PFMStateModel)
