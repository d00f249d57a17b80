/*
 * Builds tip items and shows them. mapTutorialPoints turns a string array into bullet items with
 * matching drawables and urls. showTipDialog puts a TipDialogView in a dialog at 90% of the screen
 * size, and isSpannable decides whether text holds markers worth parsing.
 */
package com.ixritec.common.gui.util.views.tip

import android.app.Dialog
import android.content.Context
import android.view.Window

import androidx.annotation.ArrayRes

import com.ixritec.common.util.countMatches
import com.ixritec.common.util.helpers.asColor
import com.ixritec.common.util.helpers.asStringArray

fun @receiver:ArrayRes Int.mapTutorialPoints(
    context: Context,
    imageTemplateId: String,
    urlIndexValue: Pair<Int?, String?>? = null,
    textMapper: ((Pair<Int, String>) -> String?)? = null,
    urlMapper: ((Int) -> String?)? = null,
    style: TipItemStyleSettings? = null
): List<TipBulletItem> {
    val middleViewVisibleValue = urlIndexValue?.second
    val middleViewIndex = urlIndexValue?.first
    return asStringArray().mapIndexed { index, item ->
        val imageIndex = index + 1
        // Looks up the drawable named imageTemplateId plus index+1, so with "step_" the third
        // string uses "step_3"; getIdentifier's 0 for no match becomes null.
        val drawable =
            context.resources.getIdentifier(
                "${imageTemplateId}${imageIndex}",
                "drawable",
                context.packageName
            )
                .let { if (it != 0) it else null }
        // Falls back from textMapper to formatting the string with urlIndexValue.second at
        // urlIndexValue.first; the url falls back the same way, so that value is both format
        // argument and link.
        val middleViewText = textMapper?.invoke(index to item)
            ?: if (middleViewIndex == index) item.format(middleViewVisibleValue) else item
        val url = urlMapper?.invoke(index) ?: if (middleViewIndex == index) middleViewVisibleValue else null
        if (style != null) {
            TipBulletItem(
                text = middleViewText,
                image = drawable,
                updateSpan = middleViewText.isSpannable(),
                url = url,
                itemStyle = style
            )
        } else {
            TipBulletItem(
                text = middleViewText,
                image = drawable,
                updateSpan = middleViewText.isSpannable(),
                url = url
            )
        }
    }
}


fun Context.showTipDialog(
    items: List<TipItem>,
    backgroundColor: Int = android.R.color.white.asColor()
) {
    val tipDialogView = TipDialogView(this)
    val dialog = Dialog(this).apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(tipDialogView)
        val displayMetrics = resources.displayMetrics
        // On a 1080x1920 screen this gives a 972x1728 window.
        val width = (displayMetrics.widthPixels * 0.9).toInt()
        val height = (displayMetrics.heightPixels * 0.9).toInt()
        window!!.setLayout(width, height)
    }
    dialog.show()
    // Data is set after show(), so an item list that setDialogData rejects throws while the dialog
    // is already visible.
    tipDialogView.setDialogData(items, backgroundColor)
}

/**
 * && binds tighter than ||, so one marker type with an even countMatches result is enough.
 */
fun String.isSpannable() = contains("**") && countMatches("\\*\\*") % 2 == 0
        || contains("##") && countMatches("##") % 2 == 0
