package com.quavirex.payvice.vas.jamb.ui

/**
 * Private top-level constants are visible only inside this file.
 */
private const val REQUERY = "Requery"

private const val VALIDATE_CONFIRMATION_CODE = "Validate Confirmation Code"

private const val PAYVICE_AGENT = "Payvice Agent"

private const val MAKE_PAYMENT = "Make Payment"
