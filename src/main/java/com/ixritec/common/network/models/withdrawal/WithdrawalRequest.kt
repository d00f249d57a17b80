/*
 * Carries the paySystemId chosen for a withdrawal and an optional account.
 */
package com.ixritec.common.network.models.withdrawal

data class WithdrawalRequest(
    val account: String?,
    val paySystemId: Long
)
