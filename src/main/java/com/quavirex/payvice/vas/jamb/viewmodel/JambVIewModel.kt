package com.quavirex.payvice.vas.jamb.viewmodel

/**
 * These status texts are file-private, so other files cannot reference them.
 */
private const val CHECKING_CONFIRMATION_CODE = "Checking Confirmation Code"

private const val CHECKING_SERVICE_STATUS = "Checking Service Status"

private const val REQUIRING = "Requiring"

private const val OBTAINING_PIN = "Obtaining Pin"
