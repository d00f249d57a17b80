/*
 * Models a black market secret card and its optional try outcome.
 */
package com.ixritec.common.network.models.blackmarket

data class BlackmarketSecretCard(
    val iconUrl: String?,
    val balance: Double,
    val cost: Double,
    val chance: Double,
    val result: BlackmarketTryResult?,
    val createTime: Long?
) {
    /**
     * True only when all three nullable fields iconUrl, result and createTime are non-null.
     */
    fun isTryResult() = iconUrl != null && result != null && createTime != null
}
