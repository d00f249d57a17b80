/*
 * Renders a list of TipItem entries as a scrollable dialog body: one padded ConstraintLayout
 * inside this ScrollView, with each item's views added in list order. setDialogData checks and
 * stores the items, then initDefaultSettings clears the layout and sends each item to its add
 * method by type. Every item after the first is built against the viewId of the item before it,
 * and addViewForItem records that id as each view is added, so items must be rendered strictly in
 * order. Text marked with ## or ** is turned into clickable, underlined, bold and highlighted
 * spans by updateSpannableText.
 */
package com.ixritec.common.gui.util.views.tip

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ScrollView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.ixritec.common.R
import com.ixritec.common.config.WrongTipDialogConfigException
import com.ixritec.common.util.copyToBuffer
import com.ixritec.common.util.helpers.asColor
import com.ixritec.common.util.helpers.asPx

class TipDialogView : ScrollView {

    private lateinit var baseParent: ConstraintLayout
    private var dialogItems: List<TipItem> = listOf()
    /**
     * The initializer writes the backing field directly without running the setter, so the setter
     * only reaches baseParent after a constructor has built it.
     */
    private var dialogBackgroundColor: Int = 0
        set(value) {
            field = value
            baseParent.setBackgroundColor(dialogBackgroundColor)
        }

    constructor(context: Context?) : super(context) {
        initDefaultSettings()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initDefaultSettings()
    }

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initDefaultSettings()
    }


    /**
     * Runs from every constructor while the item list is still empty, so a new view holds only its
     * empty layout; setDialogData calls it again to render items, reusing the same baseParent.
     */
    private fun initDefaultSettings() {

        // Only a new view gets these; once a parent has set its own they are kept.
        if (layoutParams == null) layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT,
            Gravity.CENTER
        )
        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false
        if (!::baseParent.isInitialized) {
            baseParent = ConstraintLayout(context).also {
                val params = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
                )
                val defaultPadding = 12.asPx()
                it.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding)
                it.layoutParams = params
            }
            addView(baseParent)
        }
        // Without this, each setDialogData call would stack another copy of every item's views.
        if (baseParent.childCount != 0) baseParent.removeAllViews()

        // A subtitle, separator or bullet at index 0 throws from its add method, since it has no
        // previous item to build on.
        dialogItems.forEachIndexed { index, item ->
            when (item) {
                is TipTitleItem -> {
                    addTitleView(index, item)
                }
                is TipSeparatorItem -> {
                    addSeparatorView(index, item)
                }
                is TipSubtitleItem -> {
                    addSubtitleView(index, item)
                }
                is TipBulletItem -> {
                    addBulletView(index, item)
                }
            }
        }
    }

    /**
     * With a url, the whole title is wrapped in ## so all of it becomes one link, e.g. "Docs"
     * becomes "##Docs##"; without a url, only markers already in the text are styled, and only
     * when updateSpan is set.
     */
    private fun addTitleView(itemIndex: Int, item: TipTitleItem) {
        val view = titleTextView(context)
        view.text = item.text
        item.itemStyle.textColor?.run { view.setTextColor(this) }
        if (item.url != null || item.updateSpan) updateSpannableText(
            if (item.url != null) "##${view.text}##" else view.text.toString(),
            view,
            item.url
        )
        addViewForItem(itemIndex, view)
    }

    /**
     * Index 0, or a previous item whose viewId is still null, throws
     * WrongTipDialogConfigException; otherwise the previous item's id is handed to
     * subtitleTextView, and url and span handling match addTitleView.
     */
    private fun addSubtitleView(itemIndex: Int, item: TipSubtitleItem) {
        val prevItemPosition = if (itemIndex > 0) itemIndex else null
        val prevItem = if (prevItemPosition != null) dialogItems[prevItemPosition - 1] else null
        val prevBinding =
            if (prevItem != null) prevItem.viewId else null
        if (prevBinding == null) throw WrongTipDialogConfigException("Subtitle can't be first item!")
        else {
            val nextNumber = when (prevItem) {
                is TipBulletItem -> prevItem.bulletIndex?.plus(1)
                else -> 1
            }
            (dialogItems[itemIndex] as? TipBulletItem)?.bulletIndex = nextNumber ?: 1
            val view = subtitleTextView(context, prevBinding)
            view.text = item.text
            item.itemStyle.textColor?.run { view.setTextColor(this) }
            if (item.url != null || item.updateSpan) updateSpannableText(
                if (item.url != null) "##${view.text}##" else view.text.toString(),
                view,
                item.url
            )
            addViewForItem(itemIndex, view)
        }

    }

    /**
     * Throws at index 0 like the other non-title items; a null or 0 background color leaves the
     * separator's own background in place.
     */
    private fun addSeparatorView(itemIndex: Int, item: TipSeparatorItem) {
        val prevItemPosition = if (itemIndex > 0) itemIndex else null
        val prevBinding =
            if (prevItemPosition != null) dialogItems[prevItemPosition - 1].viewId else null
        if (prevBinding == null)
            throw WrongTipDialogConfigException("Separator can't be first item!")
        else {
            val view = separatorView(context, prevBinding)
            item.itemStyle.backgroundColor?.let {
                if (it != 0) view.setBackgroundColor(it)
            }
            addViewForItem(itemIndex, view)
        }
    }

    /**
     * Numbers continue from a directly preceding bullet and restart at 1 after any other item: for
     * [title, bullet, bullet, subtitle, bullet] the bullets read 1, 2, 1. Each bullet stores its
     * number in bulletIndex, where the next bullet reads it.
     */
    private fun addBulletView(itemIndex: Int, item: TipBulletItem) {
        val prevItemPosition = if (itemIndex > 0) itemIndex else null
        val prevItem = if (prevItemPosition != null) dialogItems[prevItemPosition - 1] else null
        val prevBinding =
            if (prevItem != null) prevItem.viewId else null
        if (prevBinding == null) {
            throw WrongTipDialogConfigException("Bullet can't be first item!")
        } else {
            val nextNumber = when (prevItem) {
                is TipBulletItem -> prevItem.bulletIndex?.plus(1)
                else -> 1
            }
            (dialogItems[itemIndex] as? TipBulletItem)?.bulletIndex = nextNumber ?: 1

            val startView = bulletTextView(context, prevBinding)
            startView.text = "$nextNumber. "
            item.itemStyle.bulletTextColor?.let { startView.setTextColor(it) }
            // hintTextView receives both the number view's id and the previous item's id.
            val endView = hintTextView(context, startView.id, prevBinding)
            endView.text = item.text
            item.itemStyle.textColor?.let { endView.setTextColor(it) }
            // Bullet text is not wrapped in ##, so a url only becomes a tap target where the text
            // marks it and updateSpan is set; the long-press handler is attached whenever a url
            // exists.
            if (item.updateSpan) updateSpannableText(item.text, endView, item.url)
            if (item.url != null)
                endView.setOnLongClickListener {
                    context.copyToBuffer(item.url)
                    return@setOnLongClickListener true
                }
            baseParent.addView(startView)
            // With an image, the image's id is the one recorded for the item, so the next item
            // builds on the image rather than on the text.
            if (item.image != null) {
                val binding = hintImageView(context, endView.id)
                binding.setImageResource(item.image)
                baseParent.addView(endView)
                addViewForItem(itemIndex, binding)
            } else addViewForItem(itemIndex, endView)
        }
    }

    /**
     * Only place viewId is set; the next item's add method reads it.
     */
    private fun addViewForItem(itemIndex: Int, view: View) {
        dialogItems[itemIndex].viewId = view.id
        baseParent.addView(view)
    }


    /**
     * Accepts at most one title, and only at index 0: indexOfFirst gives -1 when there is none and
     * 0 when it leads, so [title, bullet] and [bullet] pass, while [bullet, title] throws. An
     * empty list passes and renders nothing.
     */
    fun setDialogData(
        items: List<TipItem>,
        backgroundColor: Int = android.R.color.white.asColor()
    ) {
        if (items.count { it is TipTitleItem } <= 1 && items.indexOfFirst { it is TipTitleItem } <= 0) {
            dialogItems = items
            dialogBackgroundColor = backgroundColor
            initDefaultSettings()
        } else throw WrongTipDialogConfigException("Title  must be first and only one Title item")
    }

    /*
    "**" - Bold Spannable
    "##" - Underlined Spannable
     */
    private fun updateSpannableText(text: String, textView: TextView, url: String? = null) {
        // Wraps the url in a ClickableSpan that opens it with ACTION_VIEW, then hands that span to
        // the parser below.
        updateSpannableText(text, textView, object : ClickableSpan() {
            override fun onClick(textView: View) {
                // A link without a url opens nothing.
                if (url != null) context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
        })
    }

    /**
     * Handles only the first ## pair, giving it click, underline and highlight-color spans, then
     * loops over every ** pair for bold and the same color. The closing marker is deleted first so
     * the opening index stays valid, and SpannableStringBuilder shifts the spans with the text.
     * Example: "Tap ##here## now" finds ## at 4, giving range 6..10; deleting 10..12, then 4..6,
     * leaves "Tap here now" with spans on 4..8.
     */
    private fun updateSpannableText(text: String, textView: TextView, onClick: ClickableSpan) {
        val spannable = SpannableStringBuilder(text)
        var highlightMarkerFirstRangeIndex = spannable.indexOf("##") + 2
        var highlightMarkerSecondRangeIndex =
            spannable.indexOf("##", highlightMarkerFirstRangeIndex)
        // indexOf gives -1 when there is no marker, which becomes 1 after the +2, so either check
        // means there is no complete pair.
        if (!(highlightMarkerFirstRangeIndex == 1 || highlightMarkerSecondRangeIndex == -1)) {
            spannable.setSpan(
                onClick,
                highlightMarkerFirstRangeIndex,
                highlightMarkerSecondRangeIndex,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            spannable.setSpan(
                object : UnderlineSpan() {
                    override fun updateDrawState(tp: TextPaint) {
                        tp.isUnderlineText = true
                    }
                },
                highlightMarkerFirstRangeIndex,
                highlightMarkerSecondRangeIndex,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            spannable.setSpan(
                ForegroundColorSpan(R.color.highlightTextSpanColor.asColor()),
                highlightMarkerFirstRangeIndex,
                highlightMarkerSecondRangeIndex,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            spannable.delete(
                highlightMarkerSecondRangeIndex,
                highlightMarkerSecondRangeIndex + 2
            )
            spannable.delete(highlightMarkerFirstRangeIndex - 2, highlightMarkerFirstRangeIndex)

        }
        // Searched in the text left after the ## markers were removed, and searched again after
        // each pass because every pair deletes four characters.
        var styleMarkerFirstRangeIndex = spannable.toString().indexOf("**") + 2
        var styleMarkerSecondRangeIndex = spannable.toString().indexOf("**", styleMarkerFirstRangeIndex)
        while (!(styleMarkerFirstRangeIndex == 1 || styleMarkerSecondRangeIndex == -1)) {
            spannable.setSpan(
                StyleSpan(Typeface.BOLD),
                styleMarkerFirstRangeIndex,
                styleMarkerSecondRangeIndex,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            spannable.setSpan(
                ForegroundColorSpan(R.color.highlightTextSpanColor.asColor()),
                styleMarkerFirstRangeIndex,
                styleMarkerSecondRangeIndex,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            spannable.delete(
                styleMarkerSecondRangeIndex,
                styleMarkerSecondRangeIndex + 2
            )
            spannable.delete(styleMarkerFirstRangeIndex - 2, styleMarkerFirstRangeIndex)

            styleMarkerFirstRangeIndex = spannable.toString().indexOf("**") + 2
            styleMarkerSecondRangeIndex = spannable.toString().indexOf("**", styleMarkerFirstRangeIndex)
        }
        textView.text = spannable
        // LinkMovementMethod is what lets taps reach the ClickableSpan.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }
}
