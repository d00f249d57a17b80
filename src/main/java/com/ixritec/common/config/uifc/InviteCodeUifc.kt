/*
 * Styles the invite-code entry screen. The confirm button gets the active cut-edge shape and the
 * cancel button the passive one. The code field gets a cut-edge edit-text shape, white hint text
 * and padding, all found through the given root view.
 */
package com.ixritec.common.config.uifc

import android.app.Activity
import android.graphics.drawable.ShapeDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.ixritec.common.R
import com.ixritec.common.gui.util.shapes.ButtonCutEdgeRectangleShape
import com.ixritec.common.gui.util.shapes.ButtonPassiveCutEdgeRectangleShape
import com.ixritec.common.gui.util.shapes.EditTextCutEdgeRectangleShape
import com.ixritec.common.util.helpers.asColor
import com.ixritec.common.util.helpers.asPx

class InviteCodeUifc : IUiFlavorConfigurable {

    override fun putAdditionalParams(params: List<Any?>) = super.putAdditionalParams(params)

    override fun applyFlavorUiConfig(activity: Activity, view: View, savedInstanceState: Bundle?) {
        with(view) {
            findViewById<Button>(R.id.refCodeBtn).background = ShapeDrawable(ButtonCutEdgeRectangleShape())
            // The passive shape is used only for cancel, so the two buttons look different from
            // each other.
            findViewById<Button>(R.id.refCodeCancelBtn).background = ShapeDrawable(ButtonPassiveCutEdgeRectangleShape())
            findViewById<EditText>(R.id.refCode).background = ShapeDrawable(EditTextCutEdgeRectangleShape())
            // setHintTextColor takes a color int rather than a resource id, so the framework white
            // id is passed through asColor first.
            findViewById<EditText>(R.id.refCode).setHintTextColor(android.R.color.white.asColor)
            findViewById<EditText>(R.id.refCode).setPadding(32.asPx, 8.asPx, 32.asPx, 8.asPx)
        }
    }
}
