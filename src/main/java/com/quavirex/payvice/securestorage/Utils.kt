/*
 * Repeats SecureStorageUtils under the name Utils. hash digests UTF-8 text with a selectable
 * algorithm, and hashIt returns a hex SHA-256 of the decoded key followed by the message.
 */
package com.quavirex.payvice.securestorage

import android.annotation.SuppressLint
import com.quavirex.payvice.util.TripleDES

import java.io.UnsupportedEncodingException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

import kotlin.jvm.JvmStatic

object Utils {

    /**
     * With the default SHA-512 the result is 64 bytes; on any exception the stack trace is printed
     * and an empty array is returned instead of throwing.
     */
    @JvmStatic
    @SuppressLint("NewApi")
    fun hash(input: String, algorithm: String = "SHA-512"): ByteArray {
        return try {
            val messageDigest = MessageDigest.getInstance(algorithm)
            messageDigest.digest(input.toByteArray(charset("UTF-8")))
        } catch (e: Exception) {
            e.printStackTrace()
            byteArrayOf()
        }
    }


    @JvmStatic
    fun hashIt(msg: String, key: String): String? {
        var encodedString: String? = null
        val mk = TripleDES.hexStringToBytes(key)
        try {
            // The digest covers key bytes first, then message bytes; if SHA-256 is unavailable,
            // null is returned.
            val md = MessageDigest.getInstance("SHA-256")
            md.update(mk, 0, mk.size)

            try {
                val msgBytes = msg.toByteArray(charset("UTF-8"))
                md.update(msgBytes, 0, msgBytes.size)
            } catch (e: UnsupportedEncodingException) {
            }

            val digest = md.digest()
            encodedString = TripleDES.bytesToHexString(digest)
        } catch (nsae: NoSuchAlgorithmException) {
        }

        return encodedString
    }
}
