/*
 * Extends BaseResponse with a nullable list of WithdrawalDto records.
 */
package com.ixritec.common.network.models.withdrawal

import com.ixritec.common.network.models.base.BaseResponse

data class WithdrawalResponseDto(val data: List<WithdrawalDto>?) : BaseResponse()
