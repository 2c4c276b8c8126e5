/*
 * Declares an empty class with no members or behaviour.
 */
package com.quavirex.payvice.customviews

class PinEditTextKt
