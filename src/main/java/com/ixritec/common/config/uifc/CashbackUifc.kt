package com.ixritec.common.config.uifc

import android.app.Activity
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.view.View
import com.ixritec.common.R
import com.ixritec.common.gui.util.shapes.ButtonCutEdgeRectangleShape
import com.ixritec.common.gui.util.shapes.ButtonPassiveCutEdgeRectangleShape

/**
 * Cut-edge backgrounds for the cashback buttons: the main shape while a button is activated (the
 * fragment activates the take button once enough tasks are done), the passive shape otherwise.
 */
class CashbackUifc : IUiFlavorConfigurable {

    override fun applyFlavorUiConfig(activity: Activity, view: View, savedInstanceState: Bundle?) {
        // Both buttons must be in the layout. Each one gets its own StateListDrawable, since
        // drawables are not shared between views.
        listOf(R.id.start_using_cashback_btn, R.id.take_bonus_btn).forEach {
            view.findViewById<View>(it).background = StateListDrawable().apply {
                // A state list uses the first entry whose states match. The activated entry must
                // come before the empty catch-all; reversed, the passive shape would always win.
                addState(intArrayOf(android.R.attr.state_activated), ShapeDrawable(ButtonCutEdgeRectangleShape()))
                addState(intArrayOf(), ShapeDrawable(ButtonPassiveCutEdgeRectangleShape()))
            }
        }
    }
}
