/*
 * Item outline that cuts only the top-right corner, by asPx(22), with a white asPx(2) stroke and
 * no inner rectangle.
 */
package com.ixritec.common.gui.util.shapes

import com.ixritec.common.R
import com.ixritec.common.util.helpers.asColor
import com.ixritec.common.util.helpers.asPx

class ItemCutEdgeRectangleShape : CutEdgeRectangleShape(
    CutCornersShape(false, true),
    false,
    asColor(android.R.color.white),
    asPx(22),
    asPx(2),
    asColor(R.color.panelTopColor)
)
