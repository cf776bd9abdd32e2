/*
 * Immutable pair of a code string and a message string.
 */
package com.garretia.viggle.RNIap

data class BillingResponse(val code: String, val message: String)
