/*
 * Names the channel a request comes from; MOBILE is the only value.
 */
package com.quavirex.payvice.network

enum class Channel {
    MOBILE
 }
