/*
 * Builds the views of a tip screen in code, each placed in a ConstraintLayout and each given a
 * fresh generated id so that the next view can anchor to it. The views stack vertically: the title
 * sits at the parent's top, and every later factory takes the id of the view above and sets
 * topToBottom to it. The caller must therefore create views top to bottom and pass each one's id
 * on. A bullet and its hint text share a row, with an optional image under the hint and a
 * separator closing a block.
 */
package com.ixritec.common.gui.util.views.tip

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import androidx.annotation.IdRes
import androidx.constraintlayout.widget.ConstraintLayout

import com.ixritec.common.util.helpers.asPx

internal fun titleTextView(context: Context) = TextView(context).apply {
    id = View.generateViewId()
    layoutParams = ConstraintLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
        gravity = Gravity.CENTER_HORIZONTAL
        topToTop = ConstraintLayout.LayoutParams.PARENT_ID
    }
    isAllCaps = true
    setTypeface(null, Typeface.BOLD)
    setTextSize(TypedValue.COMPLEX_UNIT_SP, 24F)
}

internal fun subtitleTextView(context: Context, @IdRes previousViewId: Int) = TextView(context).apply {
    id = View.generateViewId()
    layoutParams = ConstraintLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
        setMargins(0, 22.asPx(), 0, 0)
        // A constraint target of 0 equals ConstraintLayout.LayoutParams.PARENT_ID, so the start is
        // pinned to the parent's start.
        startToStart = 0
        topToBottom = previousViewId
    }
    setTypeface(null, Typeface.BOLD)
    setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F)
}

internal fun bulletTextView(context: Context, @IdRes previousViewId: Int) = TextView(context).apply {
    id = View.generateViewId()
    // Each bullet gets the same fixed square size, so every hint whose start is constrained to a
    // bullet's end begins at the same horizontal offset.
    layoutParams = ConstraintLayout.LayoutParams(32.asPx(), 32.asPx()).apply {
        setMargins(0, 16.asPx(), 0, 0)
        gravity = Gravity.CENTER_HORIZONTAL
        startToStart = 0
        topToBottom = previousViewId
    }
    setTypeface(null, Typeface.BOLD)
    setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
}

internal fun hintTextView(context: Context, @IdRes bulletViewId: Int, @IdRes previousViewId: Int) =
    TextView(context).apply {
        id = View.generateViewId()
        // A width of 0 means match constraint, so the text stretches from the bullet's end to the
        // parent's end and wraps inside that space.
        layoutParams = ConstraintLayout.LayoutParams(0, WRAP_CONTENT).apply {
            setMargins(16.asPx(), 16.asPx(), 0, 0)
            endToEnd = 0
            startToEnd = bulletViewId
            topToBottom = previousViewId
        }
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F)
    }

internal fun hintImageView(context: Context, @IdRes hintViewId: Int) = ImageView(context).apply {
    // generateViewId is a static method of View, so calling it through ScrollView yields the same
    // kind of unique id.
    id = ScrollView.generateViewId()
    layoutParams = ConstraintLayout.LayoutParams(0, WRAP_CONTENT).apply {
        setMargins(0, 8.asPx(), 0, 0)
        endToEnd = 0
        // Starting at the hint's start lines the image up with the hint text rather than with the
        // bullet.
        startToStart = hintViewId
        topToBottom = hintViewId
    }
    // With a width of 0 and a height of WRAP_CONTENT, adjustViewBounds makes the height follow the
    // image's aspect ratio.
    adjustViewBounds = true
}

internal fun separatorView(context: Context, @IdRes previousViewId: Int) =
    View(context).apply {
        id = View.generateViewId()
        layoutParams = ConstraintLayout.LayoutParams(MATCH_PARENT, 2.asPx()).apply {
            setMargins(0, 8.asPx(), 0, 0)
            topToBottom = previousViewId
        }
    }
