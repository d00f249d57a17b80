/*
 * Models a black market response built on the shared base response type.
 */
package com.ixritec.common.network.models.blackmarket

import com.ixritec.common.network.models.base.BaseResponse
import com.ixritec.common.network.models.profile.PaySystemDto
import com.ixritec.common.network.models.profile.UserDto

/**
 * secretCard may be null, and the var lists winners and losers can be reassigned after
 * construction.
 */
data class BlackmarketResponse(
    val user: UserDto,
    val paySystem: PaySystemDto,
    val secretCard: BlackmarketSecretCard?,
    var winners: List<BlackmarketTopItem>,
    var losers: List<BlackmarketTopItem>
) : BaseResponse()
