/*
 * Styles the cybersport screen for a flavour. applyFlavorUiConfig looks up the start button and
 * the Twitch link field inside the given root view, and gives each of them a new cut-edge
 * ShapeDrawable.
 */
package com.ixritec.common.config.uifc

import android.app.Activity
import android.graphics.drawable.ShapeDrawable
import android.os.Bundle
import android.view.View
import com.ixritec.common.R
import com.ixritec.common.gui.util.shapes.ButtonCutEdgeRectangleShape
import com.ixritec.common.gui.util.shapes.EditTextCutEdgeRectangleShape
import com.ixritec.common.util.helpers.asPx

/**
 * Cut-edge backgrounds for the cybersport start button and the Twitch link field.
 */
class CybersportUifc : IUiFlavorConfigurable {

    override fun applyFlavorUiConfig(activity: Activity, view: View, savedInstanceState: Bundle?) {
        with(view) {
            findViewById<View>(R.id.start_using_cybersport_btn).background = ShapeDrawable(ButtonCutEdgeRectangleShape())
            findViewById<View>(R.id.cybersport_link_to_twitch_et).apply {
                background = ShapeDrawable(EditTextCutEdgeRectangleShape())
                // Padding is set after the background because assigning a background can replace a
                // view's padding with the drawable's own.
                setPadding(32.asPx(), 8.asPx(), 32.asPx(), 8.asPx())
            }
        }
    }
}
