/*
 * Wraps FbAuthCredentials in a single credentials field for an auth request.
 */
package com.ixritec.common.network.models.withdrawal

data class FbAuthRequest(
    val credentials: FbAuthCredentials
)
