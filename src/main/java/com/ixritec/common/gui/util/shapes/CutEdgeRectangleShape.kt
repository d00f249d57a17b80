/*
 * Draws a stroked rectangle outline with chosen corners cut off diagonally, optionally over a
 * filled inner rectangle, as an Android drawable Shape. Constructor flags pick which corners are
 * cut. onResize rebuilds a cached path for the new size, and draw only strokes that path, so the
 * path stays empty until onResize has run. Both the outline and the inner rectangle are inset from
 * the bounds by multiples of the stroke width.
 */
package com.ixritec.common.gui.util.shapes

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.shapes.Shape

open class CutEdgeRectangleShape(
    cutParams: CutCornersShape,
    showRectangleInside : Boolean,
    strokeColor : Int,
    cornerSize: Int,
    strokeSize: Int,
    rectInsideColor : Int
) : Shape () {

    /**
     * Per-corner cut flags; they all default to false, which gives a plain rectangle.
     */
    open class CutCornersShape(
        val cutTopLeftEdge: Boolean = false, val cutTopRightEdge: Boolean = false,
        val cutBottomLeftEdge: Boolean = false, val cutBottomRightEdge: Boolean = false
    )

    // Cuts top-left and bottom-right corners, or top-right and bottom-left when reversed
    class DiagonalCutCornersShape(reversal: Boolean = false) : CutCornersShape(
        !reversal,
        reversal,
        reversal,
        !reversal
    )

    /**
     * Holds the last size given to onResize; draw reads it to place the inner rectangle.
     */
    private var shapeWidth = 0f
    private var shapeHeight = 0f

    private val CORNER = cornerSize * 1f
    private val STROKE_COLOR = strokeColor
    private val STROKE_WIDTH = strokeSize * 1f
    private val RECT_INSIDE_COLOR = rectInsideColor

    private val CUT_TOP_LEFT_EDGE = cutParams.cutTopLeftEdge
    private val CUT_TOP_RIGHT_EDGE = cutParams.cutTopRightEdge
    private val CUT_BOTTOM_LEFT_EDGE = cutParams.cutBottomLeftEdge
    private val CUT_BOTTOM_RIGHT_EDGE = cutParams.cutBottomRightEdge

    private val SHOW_RECTANGLE_INSIDE = showRectangleInside

    private val border = Paint().apply {
        color = strokeColor
        style = Paint.Style.STROKE
        strokeWidth = STROKE_WIDTH
        isAntiAlias = true
        isDither = true
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
    }

    private val path = Path()

    override fun onResize(width: Float, height: Float) {
        super.onResize(width, height)

        shapeWidth = width
        shapeHeight = height

        // Outline is inset by twice the stroke width on every side
        val left = STROKE_WIDTH * 2
        val top = STROKE_WIDTH * 2
        // For a width of 100 and a stroke of 2, the outline spans x from 4 to 96.
        val right = width - STROKE_WIDTH * 2
        val bottom = height - STROKE_WIDTH * 2

        // Reset drops the previous size's outline. The path then runs clockwise, and each cut
        // corner adds two points CORNER in from both edges it joins. When top-left is cut, the
        // path starts at left + CORNER so that the closing diagonal ends where it began.
        path.apply {
            reset()
            if (CUT_TOP_LEFT_EDGE)
                moveTo(left + CORNER, top)
            else
                moveTo(left, top)

            if (CUT_TOP_RIGHT_EDGE) {
                lineTo(right - CORNER, top)
                lineTo(right, top + CORNER)
            } else lineTo(right, top)

            if (CUT_BOTTOM_RIGHT_EDGE) {
                lineTo(right, bottom - CORNER)
                lineTo(right - CORNER, bottom)
            } else lineTo(right, bottom)

            if (CUT_BOTTOM_LEFT_EDGE) {
                lineTo(left + CORNER, bottom)
                lineTo(left, bottom - CORNER)
            } else lineTo(left, bottom)

            if (CUT_TOP_LEFT_EDGE) {
                lineTo(left, top + CORNER)
                lineTo(left + CORNER, top)
            } else lineTo(left, top)

            close()
        }
    }

    override fun draw(canvas: Canvas, paint: Paint) {

        canvas.let {

            if(SHOW_RECTANGLE_INSIDE){
                // Inset is four stroke widths, twice the outline's inset, so a gap stays between
                // fill and border; with a stroke of 2 and a width of 100, the fill spans 8 to 92.
                val left = STROKE_WIDTH * 4
                val top = STROKE_WIDTH * 4
                val right = shapeWidth - STROKE_WIDTH * 4
                val bottom = shapeHeight - STROKE_WIDTH * 4

                it.drawRect(left
                    , top, right, bottom, Paint().also { p-> p.color = RECT_INSIDE_COLOR })
            }

            // The paint argument is not used; the prebuilt border paint strokes the path after the
            // fill, so the border stays on top.
            it.drawPath(path, border)
        }
    }
}
