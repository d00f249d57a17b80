/*
 * Holds Twitch settings, all nullable; isNotEmpty is true once both request and clientId are set.
 */
package com.ixritec.common.util.models

data class TwitchConfig(
        var request: String? = null,
        var clientId: String? = null,
        var cybersportEnabled: Boolean? = null,
        var loadingOnAppStart:Boolean? = null,
        var adFrequency: Int? = null,
) {

    fun isNotEmpty(): Boolean = request != null && clientId != null

}
