/*
 * Lays out a list of users as a vertical stack of horizontal rows, each holding up to `itemsInRow`
 * inflated item views, and fills each item with the user's name and a circle-cropped icon.
 * `initDefaultSettings` drives the whole build: it clears any old rows, makes one row per block of
 * items, then walks the rows to bind data. Binding finds the entry for each item as `rowIndex *
 * itemsInRow + positionInRow`, so it depends on every row but the last being full. `setTopItems`
 * swaps the list and runs the full rebuild again.
 */
package com.ixritec.common.gui.util.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixritec.common.R
import com.ixritec.common.util.helpers.asPx
import com.ixritec.common.util.helpers.inflateLayout
import com.squareup.picasso.Picasso
import org.jetbrains.anko.childrenSequence
import kotlin.math.ceil
import kotlin.math.roundToInt

class CybersportTop : LinearLayout {
    companion object {
        private const val UNKNOWN_ICON_URL =
            "https://www.pikpng.com/pngl/m/597-5973888_png-file-unknown-icon-clipart.png"
        private const val ITEM_DEFAULT_WIDTH_DP = 80
    }

    /**
     * Ten placeholder entries, so the view shows a full grid before `setTopItems` is called.
     */
    private var topItems: List<TopItem> = List(10) { TopItem("unknown", UNKNOWN_ICON_URL) }
    private var itemsInRow = 4

    data class TopItem(val userName: String, val userIconUrl: String)

    constructor(context: Context?) : super(context) {
        initDefaultSettings()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initDefaultSettings()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initDefaultSettings()
    }

    private fun initDefaultSettings() {
        orientation = VERTICAL
        // Needed on rebuild from `setTopItems`, or new rows would pile up under the old ones.
        if (childCount != 0) {
            this.removeAllViews()
        }
        // Rounds up so a partial last row still gets built: 10 items at 4 per row gives ceil(2.5)
        // = 3 rows.
        val blocksCount = ceil(
            topItems.size / itemsInRow.toDouble()
        ).roundToInt()

        for (i in 0 until blocksCount) {
            addView(generateRowItemFor(i))
        }
        setupUserViews()
    }

    private fun generateRowItemFor(rowNumber: Int): View = LinearLayout(context).apply {
        orientation = HORIZONTAL
        val lp = LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        lp.setMargins(4.asPx(), 4.asPx(), 4.asPx(), 4.asPx())
        layoutParams = lp
        // Full rows get `itemsInRow` items and the last row gets what remains: with 10 items, row
        // 2 has 10 - 8 = 2.
        val blocksCount = itemsInRow.let { maxCount ->
            val restOfBlocks = topItems.size - (rowNumber * itemsInRow)
            if (restOfBlocks <= itemsInRow) restOfBlocks else maxCount
        }
        repeat(blocksCount) {
            when {
                // In a short row, even positions get END and odd ones get START, so a pair of
                // icons is pinned toward each other.
                blocksCount < itemsInRow -> {
                    addView(generateItem(if (it % 2 == 0) Gravity.END else Gravity.START))
                }
                else -> addView(generateItem())
            }
        }
    }

    /**
     * Weight 1 shares the row's width equally among its items.
     */
    private fun generateItem(gravity: Int? = null): View {
        // Read from the resources, so any context (an Activity or a wrapper) gives the screen's size.
        val metrics = resources.displayMetrics

        val layout = R.layout.cybersport_top_item.inflateLayout(context)
        val lp = LayoutParams(
            MATCH_PARENT, WRAP_CONTENT, 1F
        ).apply { setMargins(4.asPx(), 4.asPx(), 4.asPx(), 4.asPx()) }

        if (gravity != null) {
            (layout.findViewById<ImageView>(R.id.cybersport_top_item_icon_iv).layoutParams as? ConstraintLayout.LayoutParams)
                ?.apply {
                    when (gravity) {
                        Gravity.START -> {
                            endToEnd = ConstraintLayout.LayoutParams.UNSET
                        }
                        Gravity.END -> startToStart = ConstraintLayout.LayoutParams.UNSET
                    }
                }
        }
        // modify view if doesn't fit to the screen
        if (ITEM_DEFAULT_WIDTH_DP.asPx() * 4.5 >= metrics.widthPixels) {
            metrics.widthPixels.div(6).let {
                (layout.findViewById<ImageView>(R.id.cybersport_top_item_icon_iv).layoutParams).apply {
                    width = it
                    height = it
                }
                (layout.findViewById<TextView>(R.id.cybersport_top_item_badge_tv).layoutParams).apply {
                    height = (it / 2.5).toInt()
                    width = height
                }
            }
            layout.invalidate()
        }

        layout.layoutParams = lp
        return layout
    }

    private fun setupUserViews() {
        // With no rows there is nothing to fill.
        if (childCount == 0) return
        // get all rows
        childrenSequence().mapNotNull { it as? LinearLayout }
            .forEachIndexed { rowIndex, row ->
                // get current row items
                row.childrenSequence().mapNotNull { it as? ConstraintLayout }
                    .forEachIndexed { positionInRow, item ->
                        setupDataToView(topItems[rowIndex * itemsInRow + positionInRow], item)
                    }
            }
    }

    private fun setupDataToView(data: TopItem, item: ConstraintLayout) {
        // The placeholder shows until the image loads, and the result is cropped to a circle.
        Picasso.get().load(data.userIconUrl).run {
            placeholder(R.drawable.ic_account_help)
            transform(CircleTransform())
            into(item.findViewById<ImageView>(R.id.cybersport_top_item_icon_iv))
        }
        item.findViewById<TextView>(R.id.cybersport_top_item_username_tv).apply {
            text = data.userName
        }
    }

    /**
     * Rebuilds all rows, since the row count and the row lengths depend on the list size.
     */
    fun setTopItems(topItems: List<TopItem>) {
        this.topItems = topItems
        initDefaultSettings()
    }
}
