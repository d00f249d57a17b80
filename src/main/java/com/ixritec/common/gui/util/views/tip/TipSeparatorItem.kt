/*
 * A tip item with no text of its own, only a style whose default background is highlightMainColor
 * via asColor.
 */
package com.ixritec.common.gui.util.views.tip

import com.ixritec.common.R
import com.ixritec.common.util.helpers.asColor

data class TipSeparatorItem(
    val itemStyle: TipItemStyleSettings = TipItemStyleSettings(
        backgroundColor = R.color.highlightMainColor.asColor()
    )
) : TipItem()
