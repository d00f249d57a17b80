/*
 * Optional colors for a tip item: text defaults to textMainColor via asColor, while bullet and
 * background default to null.
 */
package com.ixritec.common.gui.util.views.tip

import com.ixritec.common.R
import com.ixritec.common.util.helpers.asColor

data class TipItemStyleSettings(
    val textColor: Int? = R.color.textMainColor.asColor(),
    val bulletTextColor: Int? = null,
    val backgroundColor: Int? = null,
)
