/*
 * Sealed base exception; every subclass must share this package and module.
 */
package com.ixritec.common.config

sealed class GldExceptions : Exception() {
}
