// Stand-in for Anko's AnkoInternals: the no-getter marker for write-only properties.
package org.jetbrains.anko.internals

object AnkoInternals {
    const val NO_GETTER: String = "Property does not have a getter"

    fun noGetter(): Nothing = throw UnsupportedOperationException(NO_GETTER)
}
