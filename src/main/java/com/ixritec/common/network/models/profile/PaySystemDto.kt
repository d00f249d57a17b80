/*
 * Mutable payment system description with localized strings and optional tip metadata. Identity
 * comes solely from id, so instances with different titles or limits still match each other in
 * sets and maps.
 */
package com.ixritec.common.network.models.profile

import com.ixritec.common.network.models.base.LocalizedDto

import java.util.HashMap

class PaySystemDto : LocalizedDto {
  var id: Long = 0
  var title: String? = null
  var minPaymentSumInCurrency: Double? = 0.0
  var discrete: Boolean = false
  var gameNameRequired: Boolean = false
  override var localizations: Map<String, String> = HashMap()
  var secretCardEnabled: Boolean = false
  var meta: PaySystemMetaDto? = null
  var withdrawalAvailable: Boolean? = null

  data class PaySystemMetaDto(
    var tipLayout: String?,
    var youtubeTipVideo: String?,
    var provider: String?,
    var tipLink: String?
  ) {
    /**
     * True when any tip source is present; provider alone does not enable it.
     */
    val showTipView: Boolean
      get() = tipLayout != null || youtubeTipVideo != null || tipLink != null
  }

  /**
   * Renders the title and minimum sum, e.g. "Card (100.0)"; null fields print as "null".
   */
  override fun toString(): String {
    return "$title ($minPaymentSumInCurrency)"
  }

  /**
   * Equality and hashCode use only id.
   */
  override fun equals(other: Any?): Boolean {
    if (other is PaySystemDto) {
      return other.id == id
    }
    return super.equals(other)
  }

  override fun hashCode(): Int {
    return id.hashCode()
  }
}
