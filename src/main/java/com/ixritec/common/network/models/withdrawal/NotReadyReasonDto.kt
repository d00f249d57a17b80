/*
 * Lists reasons a withdrawal is not ready and sorts them into four groups through predicates; each
 * constant falls in exactly one group.
 */
package com.ixritec.common.network.models.withdrawal

enum class NotReadyReasonDto {
    INVALID_PAYSYSTEM,
    GAME_UID_NOT_DEFINED,
    GAME_NAME_BANNED,
    FRAUD_ALERT,
    IP_BANNED,
    ACCOUNT_BANNED,
    WITHDRAWAL_LIMIT_EXCEPTION;

    fun isUnknownException() = this == INVALID_PAYSYSTEM || this == GAME_UID_NOT_DEFINED
    fun isWithdrawalLimit() = this == WITHDRAWAL_LIMIT_EXCEPTION
    fun isBannedException() = this == IP_BANNED || this == ACCOUNT_BANNED || this == GAME_NAME_BANNED
    fun isEmulatorException() = this == FRAUD_ALERT
}
