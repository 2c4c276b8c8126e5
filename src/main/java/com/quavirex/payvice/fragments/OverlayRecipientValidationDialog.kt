/*
 * Declares an empty dialog built on the framework DialogFragment class, not the AndroidX one.
 */
package com.quavirex.payvice.fragments

import android.app.DialogFragment

class OverlayRecipientValidationDialog : DialogFragment()
