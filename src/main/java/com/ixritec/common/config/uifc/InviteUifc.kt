/*
 * Restyles the invite screen in place. The share button gets a cut-edge shape and a trailing icon,
 * and the title and code texts get colors, sizes and centering. The logo is tinted, the bonus
 * image is hidden, and the code container gets a highlighted cut-edge background. Finally the
 * share button is moved out of that container into the container's RelativeLayout parent. Its
 * margins and BELOW rule are set only after that move.
 */
package com.ixritec.common.config.uifc

import android.app.Activity
import android.content.res.Configuration
import android.graphics.drawable.ShapeDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ixritec.common.R
import com.ixritec.common.gui.util.shapes.ButtonCutEdgeRectangleShape
import com.ixritec.common.util.helpers.asPx
import com.ixritec.common.util.helpers.hide

class InviteUifc: IUiFlavorConfigurable {

    override fun putAdditionalParams(params: List<Any?>) = super.putAdditionalParams(params)

    override fun applyFlavorUiConfig(activity: Activity, view: View, savedInstanceState: Bundle?) {
        with(view) {
            findViewById<TextView>(R.id.btn_invite_share).apply {
                gravity = Gravity.CENTER_VERTICAL or Gravity.START
                setPadding(32.asPx, 0, 32.asPx, 0  )
                background = ShapeDrawable(ButtonCutEdgeRectangleShape())
                val img = resources.getDrawable(R.drawable.ic_exit)
                // With intrinsic bounds, ic_exit is drawn at its own size in the right-hand
                // compound slot, after the text.
                setCompoundDrawablesWithIntrinsicBounds(null, null, img, null)
            }

            findViewById<TextView>(R.id.share_invite_code_title_tv).apply {
                setTextColor(resources.getColor(R.color.panelTopColor))
                gravity = Gravity.CENTER
                (layoutParams as RelativeLayout.LayoutParams).let { params ->
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL)
                    // Landscape gets a top margin of 8.asPx. Portrait or any other orientation
                    // gets 36.asPx.
                    val topMargin = if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 8.asPx else 36.asPx
                    params.setMargins(24.asPx, topMargin, 24.asPx, 0)
                }
                // TypedValue.COMPLEX_UNIT_DIP is the constant 1, so this evaluates to 19f, and the
                // textSize property reads that value as sp.
                textSize = TypedValue.COMPLEX_UNIT_DIP.toFloat()*19
            }

            findViewById<TextView>(R.id.tv_invite_description).apply {
                gravity = Gravity.CENTER
            }

            findViewById<ImageView>(R.id.invite_message_iv).apply {
                setImageResource(R.drawable.ic_invite_logo)
                setColorFilter(ContextCompat.getColor(activity, R.color.panelTopColor))
            }

            findViewById<ImageView>(R.id.invite_bonus_iv).apply {
                hide()
            }

            findViewById<TextView>(R.id.tv_invite_code).apply {
                // As with the title, COMPLEX_UNIT_DIP is 1, so the code text size becomes 32f in
                // sp.
                textSize = TypedValue.COMPLEX_UNIT_DIP.toFloat()*32
                setTextColor(resources.getColor(R.color.textMainColor))
            }

            findViewById<LinearLayout>(R.id.invite_code_ll).apply {
                // This is the same cut-edge shape as the buttons, built with the
                // textHighlightColor value passed to its constructor.
                background = ShapeDrawable(ButtonCutEdgeRectangleShape(resources.getColor(R.color.textHighlightColor)))
                // Move the share button out of the code layout and place it below that layout
                findViewById<View>(R.id.btn_invite_share).let { shareBtn ->
                    removeView(shareBtn)
                    (parent as RelativeLayout).addView(shareBtn)
                    // The button is looked up again after addView. Adding it to the RelativeLayout
                    // converts its layout params to RelativeLayout.LayoutParams, so the cast would
                    // fail on the params it had inside the LinearLayout.
                    view.findViewById<TextView>(R.id.btn_invite_share).let {
                        (it.layoutParams as RelativeLayout.LayoutParams).apply {
                            setMargins(24.asPx, 16.asPx, 24.asPx, 0)
                            // BELOW works only between siblings of one RelativeLayout, which the
                            // move above ensures.
                            addRule(RelativeLayout.BELOW, R.id.invite_code_ll)
                        }
                    }
                }
            }
        }
    }
}
