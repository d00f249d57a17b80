/*
 * Builds a menu row as a custom FrameLayout whose look comes from XML attributes of the MenuItem
 * styleable. The constructor reads every attribute first, recycles the array, then inflates one of
 * three layouts and looks up the icon, caption, subcaption, action and main content views inside
 * it. Later calls only touch those child views: setActive swaps text and tint colors between
 * default and active values, setCaption and setSubCaption change text, and click listeners go to
 * the inner content view rather than the frame.
 */
package com.ixritec.common.gui.util

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import com.ixritec.common.R
import com.ixritec.common.config.uifc.IUiFlavorConfigurable
import com.ixritec.common.gui.util.shapes.MenuCutEdgeRectangleShape
import com.ixritec.common.util.helpers.asColor
import com.ixritec.common.util.helpers.asColorStateList
import com.ixritec.common.util.helpers.asDp
import com.ixritec.common.util.helpers.asPx
import com.ixritec.common.util.helpers.hide
import com.ixritec.common.util.helpers.show

class MenuItem(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Unlike the caption defaults below, this holds a resolved color, used to tint the action icon
     * whenever the item is set inactive.
     */
    private val iconDefaultColor = R.color.highlightIconColor.asColor()
    /**
     * Holds a color resource id, not a color; it is resolved with asColorStateList in the
     * constructor and with asColor in setActive.
     */
    private val captionDefaultColor: Int
    private val subCaptionDefaultColor: Int
    /**
     * The two active colors are resolved right away, so setActive can pass them straight to
     * setTextColor and setColorFilter.
     */
    private val activeColor: Int
    private val subCaptionActiveColor: Int
    private val icon: ImageView?
    private val caption: TextView?
    private val subCaption: TextView?
    private val action: View?
    private val main: LinearLayout?

    private val uifcs: MutableList<IUiFlavorConfigurable> = ArrayList()

    init {
        // All attributes are read before recycle() below, because a TypedArray must not be used
        // after it is recycled.
        val attributes = context.theme
                .obtainStyledAttributes(attrs, R.styleable.MenuItem, 0, 0)
        // Zero marks an attribute as not set for these three ids; the matching setters further
        // down run only when the id is non-zero.
        val captionResourceId = attributes
                .getResourceId(R.styleable.MenuItem_caption, 0)
        val iconResourceId = attributes
                .getResourceId(R.styleable.MenuItem_menuIcon, 0)
        val backgroundResourceId = attributes
                .getResourceId(R.styleable.MenuItem_menuBackground, 0)
        // Falls back to the default color resources when the attribute is absent.
        captionDefaultColor = attributes
                .getResourceId(R.styleable.MenuItem_captionColor, R.color.textHighlightColor2)
        subCaptionDefaultColor = attributes
                .getResourceId(R.styleable.MenuItem_subcaptionColor, R.color.textAlterColor)
        val isTextItem = attributes
                .getBoolean(R.styleable.MenuItem_textItem, false)
        val isIconItem = attributes
                .getBoolean(R.styleable.MenuItem_iconItem, false)
        attributes.getBoolean(R.styleable.MenuItem_unusedFlag1, false)
        val hasCutEdgeBackground = attributes
                .getBoolean(R.styleable.MenuItem_cutEdgeBackground, false)
        attributes.getBoolean(R.styleable.MenuItem_unusedFlag2, false)
        // iconAtStart and actionVisible default to true, so a plain item shows the icon first and
        // keeps the action view visible.
        val iconAtStart = attributes
                .getBoolean(R.styleable.MenuItem_iconAtStart, true)
        val actionVisible = attributes
                .getBoolean(R.styleable.MenuItem_actionVisible, true)
        activeColor = attributes
                .getResourceId(R.styleable.MenuItem_activeColor, R.color.highlightActiveColor).asColor()
        subCaptionActiveColor = attributes
                .getResourceId(R.styleable.MenuItem_subcaptionActiveColor, R.color.highlightActiveColor).asColor()
        attributes.recycle()

        // textItem takes precedence: if both textItem and iconItem are true, the text layout is
        // inflated.
        if (isTextItem) {
            View.inflate(context, R.layout.menu_item_text, this)
        } else if (isIconItem) {
            View.inflate(context, R.layout.menu_item_icon, this)
        } else {
            View.inflate(context, R.layout.menu_item, this)
        }

        // The non-null casts require each of the three layouts to contain item_icon, item_caption,
        // item_subcaption and main_content, or construction throws; action is looked up without a
        // cast, so a layout may omit it.
        icon = findViewById<View>(R.id.item_icon) as ImageView
        caption = findViewById<View>(R.id.item_caption) as TextView
        subCaption = findViewById<View>(R.id.item_subcaption) as TextView
        action = findViewById(R.id.action)
        main = findViewById<View>(R.id.main_content) as LinearLayout
        // The inner content view takes this item's own id; since clicks are forwarded to it, a
        // listener that checks the clicked view's id sees the same id as the MenuItem.
        main.id = id

        caption.setTextColor(captionDefaultColor.asColorStateList())
        subCaption.setTextColor(subCaptionDefaultColor.asColorStateList())

        if (iconResourceId != 0) setIcon(iconResourceId)
        if (captionResourceId != 0) setCaption(captionResourceId)
        // The cut-edge shape is used only when a background resource is also given, and in that
        // case the resource itself is not applied.
        if (backgroundResourceId != 0) {
            if (hasCutEdgeBackground) {
                setItemBackground(ShapeDrawable(MenuCutEdgeRectangleShape()))
            } else {
                setItemBackground(backgroundResourceId)
            }
        }
        if (action != null) action.visibility = if (actionVisible) View.VISIBLE else View.GONE

        // Moving the icon to the end of the content row places it after the text; the row then
        // gets fixed horizontal padding and 22 dp side margins.
        if (!iconAtStart) {
            main.removeView(icon)
            main.addView(icon)
            val padding = context.resources.getDimensionPixelSize(R.dimen.lol_menu_item_vertical_padding)
            // Top padding shrinks only for large paddings: if the dimension's asDp() value is 20,
            // top padding becomes padding minus 12.asPx(), while at 14 or less it equals the
            // bottom padding.
            val topPaddingReduction = if (padding.asDp() > 14) 12.asPx() else 0
            main.setPadding(32.asPx(),
                    padding - topPaddingReduction,
                    16.asPx(),
                    padding)
            (main.layoutParams as FrameLayout.LayoutParams).setMargins(22.asPx(), 0, 22.asPx(), 0)
        }
    }

    /**
     * Only the inner content view receives the listener, so taps are reported from that view and
     * the outer frame gets none.
     */
    override fun setOnClickListener(clickListener: OnClickListener) {
        if (main != null) main.setOnClickListener(clickListener)
    }

    /**
     * Inactive colors are converted from resource ids on every call, while active colors were
     * resolved in the constructor; the action view is tinted only when it is an ImageView.
     */
    fun setActive(isActive: Boolean) {
        if (isActive) {
            if (caption != null) caption.setTextColor(activeColor)
            if (subCaption != null) subCaption.setTextColor(subCaptionActiveColor)
            if (action != null && action is ImageView) action.setColorFilter(activeColor)
        } else {
            if (caption != null) caption.setTextColor(captionDefaultColor.asColor())
            if (subCaption != null) subCaption.setTextColor(subCaptionDefaultColor.asColor())
            if (action != null && action is ImageView) action.setColorFilter(iconDefaultColor)
        }
    }

    fun setCaption(caption: String?) {
        if (this.caption != null) this.caption.text = caption
    }

    /**
     * The subcaption becomes visible once text is set here, even when that text is null.
     */
    fun setSubCaption(subCaption: String?) {
        if (this.subCaption != null) {
            this.subCaption.text = subCaption
            this.subCaption.show()
        }
    }

    /**
     * Private overload called only from the constructor for the caption string resource given as
     * an attribute.
     */
    private fun setCaption(@StringRes captionResourceId: Int) {
        if (caption != null) caption.setText(captionResourceId)
    }

    private fun setIcon(@DrawableRes iconResourceId: Int) {
        if (icon != null) icon.setImageResource(iconResourceId)
    }

    /**
     * Starts after a 100 ms delay, then fades the subcaption from invisible to fully visible over
     * 1000 ms and back again, repeating without end, so one blink takes two seconds; if anything
     * throws, the subcaption is hidden instead.
     */
    fun animateSubCaption() {
        postDelayed({
            try {
                val blinkanimationSubBottom = AlphaAnimation(0.0f, 1.0f)
                blinkanimationSubBottom.repeatMode = Animation.REVERSE
                blinkanimationSubBottom.repeatCount = Animation.INFINITE
                blinkanimationSubBottom.duration = 1000
                subCaption!!.startAnimation(blinkanimationSubBottom)
                subCaption.show()
            } catch (e: Exception) {
                subCaption!!.hide()
            }
        }, 100)
    }

    private fun applyUifcs(activity: Activity, root: View, savedInstanceState: Bundle?) {
        uifcs.forEach { it.applyFlavorUiConfig(activity, root, savedInstanceState) }
    }

    /**
     * Both background setters target the inner content view, not the outer frame.
     */
    private fun setItemBackground(@DrawableRes backgroundDrawableResourceId: Int) {
        if (main != null) main.setBackgroundResource(backgroundDrawableResourceId)
    }

    private fun setItemBackground(drawable: Drawable) {
        if (main != null) main.background = drawable
    }
}
