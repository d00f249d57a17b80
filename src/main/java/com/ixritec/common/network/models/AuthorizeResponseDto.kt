/*
 * Holds an authorization result: a session id, a state code, and validity and issue timestamps.
 */
package com.ixritec.common.network.models

import com.ixritec.common.network.models.base.BaseResponse

data class AuthorizeResponseDto(
    var sessionId: String,
    var state: Int,
    var validUntil: Long,
    var issuedAt: Long
) : BaseResponse()
