/*
 * Shared constants: minimum API levels to compare against the device's SDK level, integer event
 * type codes and a broadcast notification type.
 */
package com.ixritec.common.util.models

import android.os.Build

object Constants {
    const val DIALOG_DISMISS_MIN_API_VERSION = Build.VERSION_CODES.JELLY_BEAN_MR1
    const val ANIMATION_MIN_API_VERSION      = Build.VERSION_CODES.HONEYCOMB_MR1

    const val WITHDRAWAL_EVENT_TYPE               : Int = 1
    const val OFFER_COMPLETED_EVENT_TYPE          : Int = 2
    const val REFERRAL_ADDED_EVENT_TYPE           : Int = 3
    const val FIRST_LOGIN_BY_INVITATION_EVENT_TYPE: Int = 4
    const val REFERRAL_CHARGED_EVENT_TYPE         : Int = 5
    const val INVALID_ACCOUNT_EVENT_TYPE          : Int = 6
    const val NOT_ENOUGH_MONEY_EVENT_TYPE         : Int = 7
    const val USER_BANNED_EVENT_TYPE              : Int = 8
    const val WITHDRAWAL_READY_EVENT_TYPE         : Int = 9
    const val TAKEN_CODE_EVENT_TYPE               : Int = 10
    const val GAME_NAME_NOT_DEFINED_EVENT_TYPE    : Int = 11
    /**
     * Codes 1 to 11 are consecutive, and the cashback code jumps to 34.
     */
    const val CASHBACK_RECEIVED_EVENT_TYPE        : Int = 34

    const val BROAD_NOTIFICATION_TYPE   : Int = 100

    /**
     * Not const: it is read from the device's SDK level when the object is first initialized.
     */
    val CURRENT_API_VERSION = Build.VERSION.SDK_INT
}
