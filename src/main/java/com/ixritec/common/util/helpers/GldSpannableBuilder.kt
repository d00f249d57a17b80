/*
 * Turns marked-up strings into styled text and shows the result on the held TextView or
 * TextSwitcher. Callers set flags, colors and a click action first, then call apply. apply
 * converts the first ##…## pair or a [label](http…) link into an underlined, colored, clickable
 * range. It then strips every **…** pair while layering bold, underline, color and click spans
 * over what was inside. The action and the clickableSpan field are shared by both passes, and the
 * markdown link path replaces clickableSpan with one that opens a web view.
 */
package com.ixritec.common.util.helpers

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.BackgroundColorSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextSwitcher
import android.widget.TextView

import androidx.annotation.ColorRes

import com.ixritec.common.R
import com.ixritec.common.util.copyToBuffer
import com.ixritec.common.util.startWebviewActivity

/**
 * view may be null; apply then still builds and returns the text but shows it nowhere.
 */
class GldSpannableBuilder(
  private var view: View?
) {

  /**
   * Spans read this when tapped rather than when built.
   */
  private var action: (() -> Unit)? = null

  /**
   * Only the ## and markdown link paths use this; the ** loop builds its own spans from action.
   */
  private var clickableSpan: ClickableSpan? = null

  private var bold = true
  private var link = false
  /**
   * foreground and background start as opposites; calling foreground() or background() turns one
   * on without turning the other off.
   */
  private var foreground = !isCrossout
  private var background = isCrossout

  private var foregroundColorRes = R.color.highlightTextSpanColor
  private var backgroundColorRes = R.color.highlight

  fun bold(value: Boolean = true) {
    bold = value
  }

  fun link(value: Boolean = true) {
    link = value
  }

  fun foreground(@ColorRes colorRes: Int) {
    foreground = true
    foregroundColorRes = colorRes
  }

  fun background(@ColorRes colorRes: Int) {
    background = true
    backgroundColorRes = colorRes
  }

  /**
   * The span looks up action on each tap, so a later onClick call also changes what an already
   * attached span does.
   */
  fun onClick(action: (() -> Unit)) {
    this.action = action
    clickableSpan = object : ClickableSpan() {
      override fun onClick(widget: View) {
        this@GldSpannableBuilder.action?.invoke()
      }
    }
  }

  /**
   * If view or its context is null at tap time, nothing is copied.
   */
  fun copyOnClick(infoToCopy: String) = onClick {
    view?.context?.copyToBuffer(infoToCopy)
  }

  /**
   * Example: "Pay **now** please" gives start 6 and end 9, the spans cover "now", and once both
   * markers are removed the text is "Pay now please" with the spans shifted to 4..7.
   */
  fun apply(text: String) = SpannableStringBuilder(text)
      .setLinksSpan()
      .apply {
        // With no ** present, indexOf gives -1, so start becomes -1 + 2 = 1, which is length - 1;
        // the loop test checks for that value.
        var startBoldIndex = indexOf(BOLD_LENGTH_SYMBOLS) + BOLD_LENGTH_SYMBOLS.length
        var endBoldIndex = indexOf(BOLD_LENGTH_SYMBOLS, startBoldIndex)

        // The loop also stops when an opening ** has no closing one, leaving that marker in the
        // text.
        while (startBoldIndex != BOLD_LENGTH_SYMBOLS.length - 1 && endBoldIndex != -1) {
          // A span object can only be attached to one range, so each highlighted part gets its own
          val clickableSpan: ClickableSpan? = if (action == null) {
            null
          } else object : ClickableSpan() {
            override fun onClick(widget: View) {
              action?.invoke()
            }
          }

          if (bold) {
            setSpan(
                StyleSpan(Typeface.BOLD), startBoldIndex, endBoldIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            // Setting a span that is already attached to the same range moves it instead of adding
            // a copy, so several enabled flags still give one click target.
            clickableSpan?.also { setSpan(it, startBoldIndex, endBoldIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE) }
          }
          if (link) {
            setSpan(
                UnderlineSpan(), startBoldIndex, endBoldIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            clickableSpan?.also { setSpan(it, startBoldIndex, endBoldIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE) }
          }
          if (background) {
            // Unlike the other spans, the background does not grow when text is inserted at its
            // edges.
            setSpan(
                BackgroundColorSpan(backgroundColorRes.asColor()),
                startBoldIndex,
                endBoldIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            clickableSpan?.also { setSpan(it, startBoldIndex, endBoldIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE) }
          }
          if (foreground) {
            setSpan(
                ForegroundColorSpan(foregroundColorRes.asColor()),
                startBoldIndex,
                endBoldIndex,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            clickableSpan?.also { setSpan(it, startBoldIndex, endBoldIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE) }
          }
          // The closing marker is deleted first so startBoldIndex still points at the right place;
          // the spans shift left on their own when the opening marker goes.
          delete(endBoldIndex, endBoldIndex + BOLD_LENGTH_SYMBOLS.length)
          delete(startBoldIndex - BOLD_LENGTH_SYMBOLS.length, startBoldIndex)

          // The search restarts from the beginning because the deletions moved every later index.
          startBoldIndex = indexOf(BOLD_LENGTH_SYMBOLS) + BOLD_LENGTH_SYMBOLS.length
          endBoldIndex = indexOf(BOLD_LENGTH_SYMBOLS, startBoldIndex)
        }
      }
      .also { setText(it) }

  /**
   * Only the first ## pair is converted, and ## takes priority over a markdown link. The markdown
   * path returns a new builder, while the ## path edits and returns this one.
   */
  private fun SpannableStringBuilder.setLinksSpan(): SpannableStringBuilder {
    if (this.contains(LINK_SYMBOLS)) {
      val text = toString()

      val startLinkIndex = text.indexOf(LINK_SYMBOLS) + LINK_SYMBOLS.length
      val endLinkIndex = text.indexOf(LINK_SYMBOLS, startLinkIndex)

      // This uses the same -1 + length sentinel as the ** loop.
      if (startLinkIndex != LINK_SYMBOLS.length - 1 && endLinkIndex != -1) {
        val linkSpan = object : UnderlineSpan() {
          override fun updateDrawState(tp: TextPaint) {
            tp.isUnderlineText = true
          }
        }
        setSpan(clickableSpan, startLinkIndex, endLinkIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        setSpan(linkSpan, startLinkIndex, endLinkIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        setSpan(
            ForegroundColorSpan(R.color.highlightTextSpanColor.asColor()), startLinkIndex,
            endLinkIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        delete(endLinkIndex, endLinkIndex + LINK_SYMBOLS.length)
        delete(startLinkIndex - LINK_SYMBOLS.length, startLinkIndex)
      }
    } else if (this.contains(Regex(pattern = "\\[.+\\]\\(http.+\\)"))) {
      var text = toString()
      val url = text.substring(indexOf("(http") + 1)
          .run { substring(0, lastIndexOf(')')) }

      // This removes everything from the first "(" through the first ")", inclusive.
      text = text.removeRange(text.indexOf("(")..text.indexOf(")"))
      // This overwrites the field, so later apply calls on this builder reuse the web link for ##
      // ranges.
      clickableSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
          widget.context.startWebviewActivity(url)
        }
      }
      return SpannableStringBuilder(text).apply {
        val startLinkIndex = text.indexOf("[") + 1
        val endLinkIndex = text.indexOf("]", startLinkIndex)

        // A start of 0 means indexOf("[") returned -1.
        if (startLinkIndex != 0 && endLinkIndex != -1) {
          val linkSpan = object : UnderlineSpan() {
            override fun updateDrawState(tp: TextPaint) {
              tp.isUnderlineText = true
            }
          }
          setSpan(clickableSpan, startLinkIndex, endLinkIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
          setSpan(linkSpan, startLinkIndex, endLinkIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
          setSpan(
              ForegroundColorSpan(R.color.highlightTextSpanColor.asColor()), startLinkIndex,
              endLinkIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE
          )
          delete(endLinkIndex, endLinkIndex + 1)
          delete(startLinkIndex - 1, startLinkIndex)
        }
      }
    }

    return this
  }

  /**
   * A TextView needs LinkMovementMethod before ClickableSpans react to taps; a TextSwitcher passes
   * the text to its child view.
   */
  private fun setText(text: SpannableStringBuilder) {
    view?.also {
      if (it is TextView) {
        it.text = text
        it.movementMethod = LinkMovementMethod.getInstance()
      }
      if (it is TextSwitcher) {
        it.setText(text)
      }
    }
  }

  companion object {

    /**
     * Use **highlightedText** to highlight text in string.
     */
    const val BOLD_LENGTH_SYMBOLS = "**"

    /**
     * Use ##link## to attach some action to text
     */
    const val LINK_SYMBOLS = "##"
  }
}
