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
 * Gives the account screen's save button and name field cut-edge backgrounds; the name field is
 * optional in the layout.
 */
class AccountUifc : IUiFlavorConfigurable {

    override fun applyFlavorUiConfig(activity: Activity, view: View, savedInstanceState: Bundle?) {
        with(view) {
            // The login button must be in the layout; if it is missing, assigning its background
            // throws a NullPointerException.
            findViewById<View>(R.id.startLoginBtn).background = ShapeDrawable(ButtonCutEdgeRectangleShape())
            // Padding is set after the background so the text stays clear of the cut edges.
            findViewById<View?>(R.id.userNameEt)?.apply {
                // The name field is looked up as nullable, so a layout without it is skipped
                // rather than failing.
                background = ShapeDrawable(EditTextCutEdgeRectangleShape())
                setPadding(32.asPx(), 8.asPx(), 32.asPx(), 8.asPx())
            }
        }
    }
}
