/*
 * Puts an entry into the map only when the value is non-null.
 */
package com.ixritec.common.util.helpers

fun <K, V> MutableMap<K, V>.putIfNotNull(
    key: K,
    value: V?,
) {
    value?.let { put(key, it) }
}
