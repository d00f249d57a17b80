/*
 * Restyles a paysystem item and puts the dropdown look on a separate parent view.
 * putAdditionalParams must supply that ViewGroup first, or the background is built but assigned to
 * nothing. applyFlavorUiConfig pads the RelativeLayout root and clears its background. It then
 * layers an end-aligned arrow bitmap over a cut-edge shape as the parent's background and recolors
 * the paysystemValue text.
 */
package com.ixritec.common.config.uifc

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.ixritec.common.R
import com.ixritec.common.gui.util.shapes.ButtonCutEdgeRectangleShape
import com.ixritec.common.util.addPadding
import com.ixritec.common.util.helpers.asColor
import com.ixritec.common.util.helpers.asDrawable
import com.ixritec.common.util.helpers.asPx

class PaysystemItemUifc: IUiFlavorConfigurable {

    /**
     * Set only through putAdditionalParams. It stays null until a ViewGroup is passed.
     */
    private var parent: ViewGroup? = null

    override fun putAdditionalParams(params: List<Any?>) {
        // An empty list or a non-ViewGroup first element leaves the stored parent unchanged rather
        // than clearing it.
        if (params.isNotEmpty() && params[0] is ViewGroup) this.parent = params[0] as ViewGroup
    }

    @SuppressLint("ResourceType")
    override fun applyFlavorUiConfig(activity: Activity, view: View, savedInstanceState: Bundle?) {

        (view as RelativeLayout).setPadding(32.asPx, 0, 32.asPx, 0)
        view.background = null

        val dropdownBackground = StateListDrawable()
        val buttonShape = ShapeDrawable(ButtonCutEdgeRectangleShape())

        with (view) {
            // The cast throws if the resource does not load as a BitmapDrawable.
            val img = R.drawable.ic_arrow_drop_down.asDrawable() as BitmapDrawable
            val imgBmp =  img.bitmap
            // The arrow is scaled to an 8.asPx square, with filtering turned on.
            val scaled = Bitmap.createScaledBitmap(imgBmp, 8.asPx, 8.asPx, true)
            // When addPadding returns null, the unpadded scaled bitmap is used instead.
            val resized = scaled.addPadding(bottom = 16.asPx) ?: scaled

            val arrowDrawable = BitmapDrawable(context.resources, resized)
            arrowDrawable.gravity = Gravity.END or Gravity.CENTER_VERTICAL

            // An empty state set matches every state, so this layer is shown whether the parent is
            // pressed, focused or idle.
            dropdownBackground.addState(intArrayOf(), LayerDrawable(arrayOf(buttonShape, arrowDrawable)))

            // The qualifier is needed because inside with(view), a bare parent would resolve to
            // the RelativeLayout's own parent.
            this@PaysystemItemUifc.parent?.background = dropdownBackground
        }

        view.findViewById<TextView>(R.id.paysystemValue).apply {
            background = null
            setTextColor(R.color.panelTopColor.asColor)
        }
    }
}
