/*
 * Top-panel outline with diagonal asPx(24) cuts, an asPx(2) stroke, and a frame color that
 * defaults to highlightMainColor; it has no inner rectangle.
 */
package com.ixritec.common.gui.util.shapes

import com.ixritec.common.R
import com.ixritec.common.util.helpers.asColor
import com.ixritec.common.util.helpers.asPx

class TopCutEdgeRectangleShape(
    frameColor : Int = asColor(R.color.highlightMainColor)
) : CutEdgeRectangleShape(
    DiagonalCutCornersShape(reversal = false),
    false,
    frameColor,
    asPx(24),
    asPx(2),
    asColor(R.color.panelTopColor)
)
