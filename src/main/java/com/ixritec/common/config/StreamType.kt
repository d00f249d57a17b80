/*
 * Empty sealed base type; subclasses must share this package and module.
 */
package com.ixritec.common.config

sealed class StreamType {

}
