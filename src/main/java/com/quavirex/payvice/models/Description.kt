/*
 * Groups status, message, insertId and a nested description object into one result.
 */
package com.quavirex.payvice.models

import com.quavirex.payvice.models.withdrawalResponseDescription.description

data class Description (
val status: Int,
val message: String,
val description: description,
val insertId: Int)
