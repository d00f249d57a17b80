/*
 * Holds a nullable cashback percent and count, both defaulting to zero.
 */
package com.ixritec.common.util.models

data class CashbackConfig(
    var percent : Double? = 0.0,
    var count   : Long?   = 0L,
)
