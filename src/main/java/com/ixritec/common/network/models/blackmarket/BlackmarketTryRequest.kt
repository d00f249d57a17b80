/*
 * Wraps a single pay system id for a black market try request.
 */
package com.ixritec.common.network.models.blackmarket

data class BlackmarketTryRequest(
    val paySystemId: Long
)
