package com.ixritec.common.network.models.blackmarket

import java.util.Date

data class BlackmarketTopItem(
    val iconUrl: String?,
    /**
     * [balance] is null if this is mock user and not real buyer
     */
    val balance: Double?,
    val cost: Double,
    val chance: Double,
    /**
     * [result] is null if this is mock user and not real buyer
     */
    val result: BlackmarketTryResult?,
    val createTime: Long
) {
    /**
     * Real buyers carry both balance and result; a null in either marks a mock entry, which
     * defaultItem always is since its result is null.
     */
    fun isRealUser() = balance != null && result != null

    /**
     * defaultItem is a getter, so each read builds a new item with createTime set to now.
     */
    companion object {
        // A new item stamped with the current time on every access
        val defaultItem: BlackmarketTopItem
            get() = BlackmarketTopItem(
                iconUrl = null,
                cost = 1000.0,
                chance = 0.1,
                createTime = Date().time,
                balance = 100.0,
                result = null
            )
    }
}
