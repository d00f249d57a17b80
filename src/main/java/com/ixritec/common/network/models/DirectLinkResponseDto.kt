/*
 * Carries one nullable url with no default, so it must be passed explicitly.
 */
package com.ixritec.common.network.models

import com.ixritec.common.network.models.base.BaseResponse

data class DirectLinkResponseDto(
    var url: String?
) : BaseResponse()
