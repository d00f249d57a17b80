/*
 * Menu outline with diagonal asPx(22) cuts and a white asPx(2) stroke, over an inner rectangle
 * filled with panelTopColor.
 */
package com.ixritec.common.gui.util.shapes

import com.ixritec.common.R
import com.ixritec.common.util.helpers.asColor
import com.ixritec.common.util.helpers.asPx

class MenuCutEdgeRectangleShape : CutEdgeRectangleShape(
    DiagonalCutCornersShape(reversal = false),
    true,
    asColor(android.R.color.white),
    asPx(22),
    asPx(2),
    asColor(R.color.panelTopColor)
)
