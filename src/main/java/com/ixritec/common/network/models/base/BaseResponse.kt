package com.ixritec.common.network.models.base

/**
 * Base of every response. exception is set when the server reports an error, in the body of a
 * failed call or in a successful one.
 */
open class BaseResponse {
    var exception: IxriTecException? = null

    /**
     * Check this even after a successful call, since its body may still carry an error.
     */
    val isIxriTecException: Boolean
        get() = exception != null

    /**
     * The server's error: type names it (e.g. "NOT_ENOUGH_MONEY"), message is text for the user.
     */
    data class IxriTecException(
        var type: String? = null,
        var message: String? = null
    )
}
