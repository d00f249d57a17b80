// Stand-in for ScrollingPagerIndicator: one dot per page of a ViewPager2, the current one highlighted.
package ru.tinkoff.scrollingpagerindicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager2.widget.ViewPager2

class ScrollingPagerIndicator(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val dot = 8 * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var pager: ViewPager2? = null

    private val count: Int
        get() = pager?.adapter?.itemCount ?: 0

    /**
     * Redraws only on page selection, not on adapter changes or scrolling as the library does.
     */
    fun attachToPager(pager: ViewPager2) {
        this.pager = pager
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) = invalidate()
        })
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(resolveSize((2 * dot * count).toInt(), widthMeasureSpec), resolveSize((2 * dot).toInt(), heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val current = pager?.currentItem ?: return
        val start = (width - 2 * dot * count) / 2
        for (i in 0 until count) {
            // Fixed colours; the library takes them from attributes.
            paint.color = if (i == current) Color.WHITE else Color.GRAY
            canvas.drawCircle(start + dot * (2 * i + 1), height / 2f, dot / 2, paint)
        }
    }
}
