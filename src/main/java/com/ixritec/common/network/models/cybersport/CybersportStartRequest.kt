/*
 * Immutable request payload holding a single URL string.
 */
package com.ixritec.common.network.models.cybersport

data class CybersportStartRequest(val url: String)
