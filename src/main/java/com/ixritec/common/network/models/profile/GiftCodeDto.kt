/*
 * Mutable gift code record whose equality needs the same state plus equal, non-null expiry time
 * and code.
 */
package com.ixritec.common.network.models.profile

import androidx.core.util.ObjectsCompat

class GiftCodeDto {
  var state: GiftCodeStatusDto? = null
  var expireTime: Long? = null
  var code: String? = null

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null || javaClass != other.javaClass) return false
    val that = other as GiftCodeDto
    // Distinct instances with a null expireTime or a null code never compare equal, though the
    // same reference still does.
    return state === that.state &&
      expireTime != null &&
      expireTime == that.expireTime &&
      code != null &&
      code == that.code
  }

  override fun hashCode(): Int {
    return ObjectsCompat.hash(state, expireTime, code)
  }
}
