package com.quavirex.payvice.utils

import java.security.MessageDigest

/** Lowercase hex SHA-512 of the text: the signing-header value. */
fun sha512Hex(input: String): String =
    MessageDigest.getInstance("SHA-512").digest(input.toByteArray(Charsets.UTF_8))
        .joinToString("") { String.format("%02x", it.toInt() and 0xff) }
