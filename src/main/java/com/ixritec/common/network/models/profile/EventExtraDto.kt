/*
 * Mutable holder for an optional game name, null until assigned.
 */
package com.ixritec.common.network.models.profile

class EventExtraDto {
  var gameName: String? = null
}
