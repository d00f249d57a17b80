/*
 * Holds one bullet entry of a tip: its text, an optional image resource, an optional link, a flag
 * for span updates and a style whose default text color is the highlight color.
 */
package com.ixritec.common.gui.util.views.tip

import com.ixritec.common.R
import com.ixritec.common.util.helpers.asColor

data class TipBulletItem(
    val text: String,
    val image: Int?,
    val updateSpan: Boolean = false,
    val url: String? = null,
    val itemStyle: TipItemStyleSettings = TipItemStyleSettings(
        textColor = R.color.highlightMainColor.asColor()
    )
) : TipItem() {
    /**
     * Declared outside the constructor, so it is left out of equals, hashCode, toString and copy.
     */
    var bulletIndex: Int? = null
}
