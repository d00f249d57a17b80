/*
 * A DrawerLayout whose open, close and open-state checks always act on the drawer at the END edge.
 */
package com.ixritec.common.gui.util.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.drawerlayout.widget.DrawerLayout

class RightDrawerLayout : DrawerLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Reports only the END drawer, so a drawer at the start edge is ignored here.
     */
    override fun isOpen() = isDrawerOpen(Gravity.END)

    override fun open() = openDrawer(Gravity.END)
    override fun close() = closeDrawer(Gravity.END)
}
