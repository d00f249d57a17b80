/*
 * Builds styled text with GldSpannableBuilder: each helper creates a builder, runs a receiver
 * lambda to configure it, then calls its apply on a plain string. View variants give the builder
 * their view and pass the result to setText, while String variants give null and return the
 * SpannableStringBuilder.
 */
package com.ixritec.common.util.helpers

import android.text.SpannableStringBuilder
import android.widget.TextSwitcher
import android.widget.TextView
import com.ixritec.common.R

fun TextView.setSpannedText(text: String) = setText(setSpannedText{}.apply(text))
fun TextSwitcher.setSpannedText(text: String) = setText(setSpannedText{}.apply(text))
/**
 * Default variants add one foreground with the highlight color resource before applying.
 */
fun TextView.setDefaultSpannedText(text: String) = setText(setSpannedText{ foreground(R.color.highlight) }.apply(text))
fun TextSwitcher.setDefaultSpannedText(text: String) = setText(setSpannedText{ foreground(R.color.highlight) }.apply(text))

fun TextView.setSpannedText(init: GldSpannableBuilder.() -> Unit): GldSpannableBuilder {
    val spannable = GldSpannableBuilder(this)
    spannable.init()
    return spannable
}

fun TextSwitcher.setSpannedText(init: GldSpannableBuilder.() -> Unit): GldSpannableBuilder {
    val spannable = GldSpannableBuilder(this)
    spannable.init()
    return spannable
}

fun String.spannedText(init: GldSpannableBuilder.() -> Unit): SpannableStringBuilder {
    val spannable = GldSpannableBuilder(null)
    spannable.init()
    return spannable.apply(this)
}

fun String.defaultSpannedText(): SpannableStringBuilder {
    return this.spannedText { this.foreground(R.color.highlight)}
}
