/*
 * Styles the help screen. Four buttons get cut-edge button shapes, the two "didn't get" buttons
 * get side padding, and the log text field gets a cut-edge edit-text shape with padding. Every
 * lookup goes through findViewById on the given root view.
 */
package com.ixritec.common.config.uifc

import android.app.Activity
import android.graphics.drawable.ShapeDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.AppCompatEditText
import com.ixritec.common.R
import com.ixritec.common.gui.util.shapes.ButtonCutEdgeRectangleShape
import com.ixritec.common.gui.util.shapes.EditTextCutEdgeRectangleShape
import com.ixritec.common.util.helpers.asPx

class HelpUifc : IUiFlavorConfigurable {

    override fun putAdditionalParams(params: List<Any?>) = super.putAdditionalParams(params)

    override fun applyFlavorUiConfig(activity: Activity, view: View, savedInstanceState: Bundle?) {
        with(view) {
            findViewById<Button>(R.id.help_btn).background = ShapeDrawable(ButtonCutEdgeRectangleShape())
            findViewById<Button>(R.id.events_btn).background = ShapeDrawable(ButtonCutEdgeRectangleShape())
            // Each button gets its own drawable, as a drawable keeps one view's bounds and state.
            findViewById<Button>(R.id.didnt_get_coins_btn).background = ShapeDrawable(ButtonCutEdgeRectangleShape())
            findViewById<Button>(R.id.didnt_get_codes_btn).background = ShapeDrawable(ButtonCutEdgeRectangleShape())

            // setPadding replaces all four values, so these buttons end up with 8.asPx at each
            // side and zero top and bottom padding, whatever the layout declared.
            findViewById<Button>(R.id.didnt_get_coins_btn).setPadding(8.asPx, 0, 8.asPx, 0)
            findViewById<Button>(R.id.didnt_get_codes_btn).setPadding(8.asPx, 0, 8.asPx, 0)

            findViewById<AppCompatEditText>(R.id.logcat_et).background = ShapeDrawable(EditTextCutEdgeRectangleShape())
            // This gives 32.asPx at the sides and 8.asPx at the top and bottom, overriding any
            // padding from the layout.
            findViewById<AppCompatEditText>(R.id.logcat_et).setPadding(32.asPx, 8.asPx, 32.asPx, 8.asPx)
        }
    }
}
