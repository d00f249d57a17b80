/*
 * Holds one user's profile and client settings as a single mutable record: API and client version
 * numbers, user and referral details, event, withdrawal and pay-system lists, and per-feature
 * configs, on top of whatever BaseResponse carries.
 */
package com.ixritec.common.network.models.profile

import com.ixritec.common.network.models.OfferData
import com.ixritec.common.network.models.base.BaseResponse
import com.ixritec.common.network.models.cybersport.CybersportUserResponse
import com.ixritec.common.network.models.withdrawal.WithdrawalDto
import com.ixritec.common.util.models.BonusConfig
import com.ixritec.common.util.models.CashbackConfig
import com.ixritec.common.util.models.TipConfig
import com.ixritec.common.util.models.TwitchConfig

/**
 * Kotlin callers must pass every parameter from appUrl to message, even as null, because these
 * have no default. The generated equals, hashCode and copy cover only these constructor
 * properties, not BaseResponse members. hasAgreement, isNewUser and hasReferrer default to false,
 * but later flags and configs default to null.
 */
data class UserResponseDto(

    var apiVersion: Int = 0,
    var minimalSupportedApiVersion: Int = 0,
    var currentClientVersion: Int = 0,
    var hasAgreement: Boolean? = false,

    var appUrl: String?,
    var user: UserDto?,
    var userName: String?,
    var iconUrl: String?,
    var gainedRef: String?,
    var gainedMoney: String?,
    var minimalSum: Double?,
    var isNewUser: Boolean? = false,
    var hasReferrer: Boolean? = false,

    var events: List<EventDto>?,
    var withdrawals: List<WithdrawalDto>?,
    var ps: List<PaySystemDto>?,
    var bonusConfig: BonusConfig?,
    var packageBlacklist: List<String>?,
    var offersProvider: String?,
    var providers: Map<String, Map<String, String>>?,
    var promo: OfferData?,
    var maintenanceMessage: String?,
    var message: InfoMessage?,
    var hasFreeLotteryAttempt: Boolean? = null,
    var nextFreeLotteryAttempt: Long? = null,
    var cashbackConfig: CashbackConfig? = null,
    var tipConfig: TipConfig? = null,
    var twitchConfig: TwitchConfig? = null,
    var twitchChannel: CybersportUserResponse? = null,
    var showVideoAdsButton: Boolean? = null
) : BaseResponse()
