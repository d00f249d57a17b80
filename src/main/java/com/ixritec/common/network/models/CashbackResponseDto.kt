/*
 * Cashback figures, meaning two counts, a percentage and three values, all required with no
 * defaults.
 */
package com.ixritec.common.network.models

import com.ixritec.common.network.models.base.BaseResponse

data class CashbackResponseDto(
    val count: Int,
    val totalCount: Int,
    val percent: Double,
    val value: Double,
    val valueTotal: Double
) : BaseResponse()
