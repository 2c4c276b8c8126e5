package com.quavirex.payvice.network

import com.quavirex.payvice.utils.sha512Hex

object Util {
    /** The `signature` header of a VAS request: the hash of the request body's JSON. */
    @JvmStatic
    fun signature(json: String): String = sha512Hex(json)
}
