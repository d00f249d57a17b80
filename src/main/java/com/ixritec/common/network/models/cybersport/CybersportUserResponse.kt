/*
 * Immutable user record of six non-null strings that extends BaseResponse.
 */
package com.ixritec.common.network.models.cybersport

import com.ixritec.common.network.models.base.BaseResponse

data class CybersportUserResponse(
  val uid: String,
  val name: String,
  val iconUrl: String,
  val twitchId: String,
  val channelUrl: String,
  val state: String
) : BaseResponse()
