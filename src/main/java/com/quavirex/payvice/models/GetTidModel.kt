/*
 * Gson models for a response with tid, name, address and logo strings, callhome and error values,
 * and a list of hosts. MainModel holds those top-level fields and Host holds each list entry's
 * host, port, name and security strings. Each @SerializedName binds a property to its JSON key.
 * Private strings are read and written only through get/set pairs, while callhome, hosts and error
 * are public properties.
 */
package com.quavirex.payvice.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetTidModel {
    /**
     * Because it is an inner class, building one directly needs an existing GetTidModel instance.
     */
    inner class MainModel {

        // Values may be absent after deserialization, but setters only accept non-null values
        @SerializedName("tid")
        @Expose
        private var tid: String? = null
        /**
         * Maps the capitalized key "Name"; the other keys here are lower case.
         */
        @SerializedName("Name")
        @Expose
        private var name: String? = null
        @SerializedName("address")
        @Expose
        private var address: String? = null
        @SerializedName("bank_logo")
        @Expose
        private var bankLogo: String? = null
        @SerializedName("callhome")
        @Expose
        var callhome: Int? = null
        /**
         * Starts as an empty mutable list, so callers can add entries without creating one.
         */
        @SerializedName("hosts")
        @Expose
        var hosts: MutableList<Host> = ArrayList()
        @SerializedName("error")
        @Expose
        var error: Boolean? = null
        @SerializedName("screensaver_logo1")
        @Expose
        private var screensaverLogo1: String? = null

        fun getTid(): String? = tid

        fun setTid(tid: String) {
            this.tid = tid
        }

        fun getAddress(): String? = address

        fun setAddress(address: String) {
            this.address = address
        }

        fun getName(): String? = name

        fun setName(name: String) {
            this.name = name
        }

        fun getBankLogo(): String? = bankLogo

        fun setBankLogo(bankLogo: String) {
            this.bankLogo = bankLogo
        }

        fun getScreensaverLogo1(): String? = screensaverLogo1

        fun setScreensaverLogo1(screensaverLogo1: String) {
            this.screensaverLogo1 = screensaverLogo1
        }

    }

    /**
     * Also inner, so a hand-built Host needs an outer GetTidModel as well.
     */
    inner class Host {
        @SerializedName("host")
        @Expose
        var host: String? = null
        /**
         * Port is held as a string, so it must be parsed before any numeric use.
         */
        @SerializedName("port")
        @Expose
        var port: String? = null
        @SerializedName("name")
        @Expose
        var name: String? = null
        @SerializedName("security")
        @Expose
        var security: String? = null

    }

}
