// Stand-in for Anko's childrenSequence: a view's direct children (none for a non-group view).
package org.jetbrains.anko

import android.view.View
import android.view.ViewGroup

fun View.childrenSequence(): Sequence<View> {
    val group = this as? ViewGroup ?: return emptySequence()
    return (0 until group.childCount).asSequence().map { group.getChildAt(it) }
}
