/*
 * Lifecycle states a gift code can report through GiftCodeDto.state.
 */
package com.ixritec.common.network.models.profile

enum class GiftCodeStatusDto {
  GIVEN, TAKEN, EXPIRED, ACTIVATED, EMPTY
}
