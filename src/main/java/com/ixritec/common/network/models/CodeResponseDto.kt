/*
 * Describes a code by its id, its text and its GiftCodeStatusDto state, each nullable and
 * defaulting to null.
 */
package com.ixritec.common.network.models

import com.ixritec.common.network.models.base.BaseResponse
import com.ixritec.common.network.models.profile.GiftCodeStatusDto

data class CodeResponseDto(
    var id: Long? = null,
    var code: String? = null,
    var state: GiftCodeStatusDto? = null
) : BaseResponse()
