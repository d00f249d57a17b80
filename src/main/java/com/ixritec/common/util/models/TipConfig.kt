/*
 * Holds an optional offerwall video id, null by default.
 */
package com.ixritec.common.util.models

data class TipConfig(
    var offerwallVideoId : String? = null,
)
