/*
 * Wraps one State so it can serve as a request's pfm field.
 */
package com.quavirex.payvice.vas.vicebanking.model

import com.quavirex.payvice.models.State

data class PFMStateModel( val state: State)
