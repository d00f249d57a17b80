/*
 * Restyles an event list row in place. The row background becomes a cut-edge shape drawable, the
 * divider child is hidden, vertical row margins are set, and the processed-time child gets end
 * padding.
 */
package com.ixritec.common.config.uifc

import android.app.Activity
import android.graphics.drawable.ShapeDrawable
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixritec.common.R
import com.ixritec.common.gui.util.shapes.ItemCutEdgeRectangleShape
import com.ixritec.common.util.findChild
import com.ixritec.common.util.helpers.asPx
import com.ixritec.common.util.helpers.invisible

class EventItemUifc : IUiFlavorConfigurable {

    /**
     * Defers to the interface default, whose body is empty, so extra params are ignored.
     */
    override fun putAdditionalParams(params: List<Any?>) = super.putAdditionalParams(params)

    override fun applyFlavorUiConfig(activity: Activity, view: View, savedInstanceState: Bundle?) {
        with (view) {
            background = ShapeDrawable(ItemCutEdgeRectangleShape())
            // findChild returns a nullable view, so a row without a divider or processed-time
            // child is left as is.
            val divider = findChild<View>(R.id.dividerView)
            divider?.invisible()
            // The cast throws unless the row already carries RecyclerView.LayoutParams, so this
            // must run on a view inflated for a RecyclerView.
            val rowParams = layoutParams as RecyclerView.LayoutParams
            rowParams.setMargins(0, 4.asPx, 0, 4.asPx)

            val processedTimeView = findChild<View>(R.id.processed_time_tv)
            processedTimeView?.setPadding(0, 0, 8.asPx, 0)
        }
    }
}
