/*
 * Mutable user profile record; numeric fields default to zero and optional ones to null.
 */
package com.ixritec.common.network.models.profile

data class UserDto(
  var id: Long = 0,
  var userId: String? = null,
  var gameName: String? = null,
  var gameUid: String? = null,
  var agreementAccepted: Boolean? = null,
  var balance: Long = 0,
  var balanceAsString: String? = null,
  var paySystemId: Long? = null
)
