/*
 * Edit-text outline with diagonal asPx(22) cuts and an asPx(2) stroke colored with panelTopColor,
 * and no inner rectangle.
 */
package com.ixritec.common.gui.util.shapes

import com.ixritec.common.R
import com.ixritec.common.util.helpers.asColor
import com.ixritec.common.util.helpers.asPx

class EditTextCutEdgeRectangleShape : CutEdgeRectangleShape(
    DiagonalCutCornersShape(reversal = false),
    false,
    asColor(R.color.panelTopColor),
    asPx(22),
    asPx(2),
    asColor(R.color.panelTopColor)
)
