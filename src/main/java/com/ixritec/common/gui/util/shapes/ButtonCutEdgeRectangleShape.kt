/*
 * Button outline with top-left and bottom-right corners cut by asPx(12), an asPx(2) stroke, no
 * inner rectangle, and a frame color the caller can pick.
 */
package com.ixritec.common.gui.util.shapes

import com.ixritec.common.R
import com.ixritec.common.util.helpers.asColor
import com.ixritec.common.util.helpers.asPx

class ButtonCutEdgeRectangleShape(
    frameColor : Int = asColor(R.color.highlightMainColor)
) : CutEdgeRectangleShape(
    DiagonalCutCornersShape(reversal = false),
    false,
    frameColor,
    asPx(12),
    asPx(2),
    asColor(R.color.panelTopColor)
)
