/*
 * White-stroked button outline with the same diagonal asPx(12) cuts and asPx(2) stroke, and no
 * inner rectangle.
 */
package com.ixritec.common.gui.util.shapes

import com.ixritec.common.R
import com.ixritec.common.util.helpers.asColor
import com.ixritec.common.util.helpers.asPx

class ButtonPassiveCutEdgeRectangleShape : CutEdgeRectangleShape(
    DiagonalCutCornersShape(reversal = false),
    false,
    asColor(android.R.color.white),
    asPx(12),
    asPx(2),
    asColor(R.color.panelTopColor)
)
