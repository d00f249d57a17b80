/*
 * Restyles an already inflated promo code view. The confirm and cancel buttons and the code field
 * each get a ShapeDrawable background built from their own cut-edge shape, and the field also gets
 * white hint text and padding. As an IUiFlavorConfigurable it does nothing until a caller passes
 * in the root view. The activity and saved state arguments are not read here.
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

class PromoCodeUifc : IUiFlavorConfigurable {
    override fun applyFlavorUiConfig(
        activity: Activity,
        view: View,
        savedInstanceState: Bundle?
    ) {
        val refCodeBtn = view.findViewById<Button>(R.id.refCodeBtn)
        refCodeBtn.background =
            ShapeDrawable(ButtonCutEdgeRectangleShape())
        val cancelButton = view.findViewById<Button>(R.id.refCodeCancelBtn)
        cancelButton.background =
            ShapeDrawable(ButtonPassiveCutEdgeRectangleShape())

        val refCode = view.findViewById<EditText>(R.id.refCode)
        refCode.background =
            ShapeDrawable(EditTextCutEdgeRectangleShape())
        view.findViewById<EditText>(R.id.refCode).setHintTextColor(asColor(android.R.color.white))
        // This runs after the background is assigned, since setting a new background can reset a
        // view's padding. Horizontal and vertical values go through asPx as 32 and 8.
        view.findViewById<EditText>(R.id.refCode).setPadding(asPx(32), asPx(8), asPx(32), asPx(8))
    }
}
