/*
 * Extensions that toggle a View's clickability and visibility, with list forms that make the same
 * call on each view in list order.
 */
package com.ixritec.common.util.helpers

import android.view.View

fun View.makeClickable() {
    this.isClickable = true
}

fun View.makeNonClickable() {
    this.isClickable = false
}

fun List<View>.showIf(condition: Boolean, invisible: Boolean = false) = this.forEach{ it.showIf(condition, invisible) }

fun List<View>.show() = this.forEach { it.show() }

fun List<View>.invisible() = this.forEach { it.invisible() }

fun List<View>.hide() = this.forEach { it.hide() }

/**
 * A false condition gives INVISIBLE, which keeps the layout space, when invisible is true, and
 * GONE otherwise; for example, showIf(false) sets GONE.
 */
fun View.showIf(condition: Boolean, invisible: Boolean = false) {
    if (condition) this.show()
    else if (invisible) this.invisible()
    else this.hide()
}

fun View.show() {
    this.visibility = View.VISIBLE
}

fun View.invisible() {
    this.visibility = View.INVISIBLE
}

fun View.hide() {
    this.visibility = View.GONE
}

fun View.isVisible(): Boolean {
    return this.visibility == View.VISIBLE
}

fun View.isHidden(): Boolean {
    return this.visibility == View.GONE
}
