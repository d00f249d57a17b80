/*
 * Shows a numbered top list of black-market items, a page at a time. Every rebuild clears all
 * children and adds one row per shown item. While items remain, it also adds a "show more" button,
 * then binds each row's item view to the matching entry of topItems. The constructors, setTopItems
 * and the button's click all go through initDefaultSettings, so topItems, isLucky and
 * showingItemsCount must be set before it runs. isLucky picks the accent color of the numbers and
 * the button, and it is passed on to every item view.
 */
package com.ixritec.common.gui.util.views

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.children
import com.ixritec.common.R
import com.ixritec.common.network.models.blackmarket.BlackmarketTopItem
import com.ixritec.common.util.backgroundTint
import com.ixritec.common.util.helpers.asColor
import com.ixritec.common.util.helpers.asPx
import com.ixritec.common.util.helpers.asString
import com.ixritec.common.util.safeGet
import org.jetbrains.anko.childrenSequence

class BlackmarketTop : LinearLayout {
    companion object {
        private const val ITEM_DEFAULT_WIDTH_DP = 80
    }

    /**
     * Rows added by each press of the show-more button, and also the number of rows shown at
     * first.
     */
    private val itemsInPage = 5
    private var showingItemsCount = itemsInPage
    private var isLucky: Boolean = false
    /**
     * Until setTopItems runs, there are ten placeholder items, so a new view shows five rows and a
     * show-more button.
     */
    private var topItems: List<BlackmarketTopItem> = MutableList(10) { BlackmarketTopItem.defaultItem }

    /**
     * This yields a color resource id, not a color, so each use turns it into a color with
     * asColor.
     */
    private val accentColor get() = if (isLucky) R.color.blackmarket_lucky_label_color else R.color.highlightMainColor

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
        orientation = VERTICAL
        // Each call rebuilds from scratch, so rows and buttons never pile up over repeated calls.
        if (childCount != 0)
            removeAllViews()

        // Rows are numbered from 1, so row i shows "i+1."; a shorter list shows only its own rows.
        for (i in 0 until minOf(showingItemsCount, topItems.size)) {
            addView(generateViewFor(i + 1))
        }

        // The button is left out once every item is shown; for example, 10 items with 10 shown
        // gives no button.
        if (showingItemsCount < topItems.size)
            addView(generateNextButton())

        // Binding must come after the rows are built, as it walks the children just added.
        setupItemsViews()
    }

    /**
     * Builds one row: a RelativeLayout with the number at the start, the item view to its right
     * and a thin gray line below. Generated ids let the sibling rules refer to each other.
     */
    private fun generateViewFor(index: Int): View = with(context) {
        val itemId = View.generateViewId()
        val numberId = View.generateViewId()
        val separatorId = View.generateViewId()

        val itemView = BlackmarketLuckyItemView(this).apply {
            id = itemId
            layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                addRule(RelativeLayout.ALIGN_PARENT_TOP)
                addRule(RelativeLayout.ALIGN_PARENT_END)
                // RIGHT_OF may name numberId before numberView exists, since RelativeLayout
                // resolves rules by id at layout time.
                addRule(RelativeLayout.RIGHT_OF, numberId)
                setMargins(8.asPx(), 0, 0, 0)
            }
        }

        val numberView = TextView(this).apply {
            id = numberId
            layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                // Aligning top and bottom to the item stretches the number to the item's height.
                addRule(RelativeLayout.ALIGN_TOP, itemId)
                addRule(RelativeLayout.ALIGN_BOTTOM, itemId)
                addRule(RelativeLayout.ALIGN_PARENT_START)
                // RelativeLayout.LayoutParams has no gravity, so this sets the TextView's own
                // gravity through the outer apply receiver, and the text centers beside the item.
                gravity = Gravity.CENTER_VERTICAL
                setMargins(8.asPx(), 0, 0, 0)
            }
            // index is already 1-based, so the first row reads "1.".
            text = index.toString() + "."
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            setTextColor(accentColor.asColor())
            setTypeface(null, Typeface.BOLD)
        }

        val separatorHeight = 1.asPx()

        val separatorView = View(this).apply {
            id = separatorId
            layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, separatorHeight).apply {
                addRule(RelativeLayout.BELOW, itemId)
                setMargins(0, 0, 0, 8.asPx())
            }
            setBackgroundColor(R.color.gray.asColor())
        }

        RelativeLayout(this).apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // The binding step finds the item view in a row by its type, not by its position among
            // these three children.
            listOf(itemView, numberView, separatorView).forEach { addView(it) }
        }
    }

    private fun generateNextButton() = Button(context).apply {
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER
        }
        setAllCaps(true)
        backgroundTint(accentColor.asColor())
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
        text = R.string.blackmarket_top_show_more.asString()
        setOnClickListener {
            // Grows the count by one page but caps it at the list size; for example, 5 shown of 7
            // becomes 7, not 10. The whole list is then rebuilt.
            showingItemsCount = when {
                showingItemsCount + itemsInPage > topItems.size -> topItems.size
                else -> showingItemsCount + itemsInPage
            }
            initDefaultSettings()
        }
    }

    private fun setupItemsViews() {
        // Returns at once when no rows were built, as with an empty item list.
        if (childCount == 0)
            return

        // Binds items in row order; each row has its item, as no more rows are built than items.
        childrenSequence()
                .mapNotNull { it as? RelativeLayout }
                .mapNotNull { relative ->
                    relative.children.firstOrNull {
                        // Only the item view matches here, so the number and the separator are
                        // skipped. The button is already dropped because it is not a
                        // RelativeLayout.
                        it is BlackmarketLuckyItemView
                    }
                }
                .mapNotNull { it as? BlackmarketLuckyItemView }
                .forEachIndexed { index, itemView ->
                    val info = topItems.safeGet(index)
                    // When info is null, the row keeps what it showed before.
                    info?.let { itemView.setInfo(it, isLucky) }
                }
    }

    /**
     * showingItemsCount is not reset here, so the number of rows shown carries over to the new
     * list, as far as it has items.
     */
    fun setTopItems(topItems: List<BlackmarketTopItem>, isLucky: Boolean) {
        this.topItems = topItems
        this.isLucky = isLucky
        // Rebuilds so the new items and accent take effect; for example, with 10 shown and a new
        // 3-item list, 3 rows appear and no button.
        initDefaultSettings()
    }
}
