/*
 * Lists deployment environments, each built with a text environment type.
 */
package com.quavirex.payvice.network

/**
 * environmentType has no val, so it is only a constructor argument and cannot be read from a
 * constant afterwards.
 */
enum class Environment (environmentType : String) {
LIVE("itexlive")
}
