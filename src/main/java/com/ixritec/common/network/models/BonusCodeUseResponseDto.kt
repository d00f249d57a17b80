/*
 * Result of using a bonus code, where the nullable fields default to null, hasAvailableBonus to
 * true and balance to 0.
 */
package com.ixritec.common.network.models

import com.ixritec.common.network.models.base.BaseResponse

data class BonusCodeUseResponseDto(
    var result: String? = null,
    var successMessage: String? = null,
    var hasAvailableBonus: Boolean = true,
    var balance: Long = 0,
    var secondaryBalance: Long? = null
) : BaseResponse()
