/*
 * Draws progress as a horizontal row of equal image segments. initDefaultSettings adds one passive
 * segment per step from min until max, then setupProgressViews turns the first progress minus min
 * segments active. Once progress reaches max, the row shrinks to a single segment drawn as full.
 * Both setters store their value and then rebuild the whole row.
 */
package com.ixritec.common.gui.util.views

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.ixritec.common.R
import com.ixritec.common.util.helpers.asPx
import org.jetbrains.anko.childrenSequence

class CashbackProgressbar : LinearLayout {
    private var min: Int = 0
    private var progress: Int = 0
    /**
     * With the default range of 0 to 10, ten segments are built before any setter runs.
     */
    private var max: Int = 10

    private var passiveItemResource = R.drawable.item_cashback_progress_passive
    private var activeItemResource = R.drawable.item_cashback_progress_active
    private var fullItemResource = R.drawable.item_cashback_progress_full

    constructor(context: Context) : super(context) {
        initDefaultSettings()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initDefaultSettings()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initDefaultSettings()
    }

    private fun initDefaultSettings() {
        orientation = HORIZONTAL
        if (childCount != 0)
            removeAllViews()

        // At or past max only one segment is made; for example, progress 12 with max 10 shows one
        // full image.
        if (progress >= max) {
            addView(getItemView())
        } else {
            // One segment per step: min 2 and max 5 build three.
            for (i in min until max) {
                addView(getItemView())
            }
        }
        setupProgressViews()
    }

    private fun setupProgressViews() {
        if (childCount == 0) return

        if (progress >= max) {
            childrenSequence()
                    .mapNotNull { it as? android.widget.ImageView }
                    .forEach { it.setImageResource(fullItemResource) }
        } else {
            childrenSequence()
                    .mapNotNull { it as? android.widget.ImageView }
                    .forEachIndexed { index, imageView ->
                        if (index < progress - min) {
                            imageView.setImageResource(activeItemResource)
                        }
                    }
        }
    }

    private fun getItemView(): ImageView = android.widget.ImageView(context).apply {
        adjustViewBounds = true
        setImageResource(passiveItemResource)
        // Weight 1 gives every segment an equal share of the row's width.
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f).apply {
            setMargins(4.asPx(), 4.asPx(), 4.asPx(), 4.asPx())
        }
    }

    fun setMinMax(min: Int, max: Int, onError: (() -> Unit)? = null) {
        // Equal or reversed bounds call onError if one is given, and throw otherwise.
        if (min >= max) {
            if (onError != null) onError()
            else throw RuntimeException("min must be less than max")
        }
        this.min = min
        this.max = max
        initDefaultSettings()
    }

    fun setProgress(progress: Int, onError: (() -> Unit)? = null) {
        // Only the lower bound is checked here; a value at or above max is stored and shows the
        // full state.
        if (progress < min) {
            if (onError != null) onError()
            else throw RuntimeException("progress must be <= than max and >= min")
        }
        this.progress = progress
        initDefaultSettings()
    }
}
