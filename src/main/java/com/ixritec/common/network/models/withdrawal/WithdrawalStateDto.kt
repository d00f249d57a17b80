/*
 * Enumerates withdrawal states and maps some failure states to user-facing error text built from
 * string resources.
 */
package com.ixritec.common.network.models.withdrawal

import com.ixritec.common.R
import com.ixritec.common.config.BString
import com.ixritec.common.util.fullCurrencyStr
import com.ixritec.common.util.helpers.asFormattedString
import com.ixritec.common.util.helpers.asString

enum class WithdrawalStateDto {
    READY,
    NEW,
    PROCESSING,
    MANUAL,
    PENDING,
    INVALID_ACCOUNT,
    UNAVAILABLE,
    COMPLETED,
    FAILED,
    PROCESSED,
    BANNED,
    NOT_READY;

    /**
     * Recomputed on each read; only INVALID_ACCOUNT, UNAVAILABLE, BANNED and FAILED yield text,
     * and every other state gives null.
     */
    val errorString: String?
        get() = when (this) {
            INVALID_ACCOUNT -> BString.eventInvalidAccountString()
            UNAVAILABLE -> R.string.main_event_withdrawal_failed_temporally_disabled_message.asFormattedString(fullCurrencyStr())
            BANNED -> R.string.main_event_ban_account_message.asFormattedString(R.string.support_email.asString())
            FAILED -> R.string.other_payout_error.asString()
            else -> null
        }
}
