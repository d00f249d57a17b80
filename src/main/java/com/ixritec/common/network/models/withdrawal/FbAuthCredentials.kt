/*
 * Bundles a required fbToken with optional fcmToken and advertisingId for an auth request.
 */
package com.ixritec.common.network.models.withdrawal

data class FbAuthCredentials(
    val fbToken: String,
    val fcmToken: String?,
    val advertisingId: String?,
)
