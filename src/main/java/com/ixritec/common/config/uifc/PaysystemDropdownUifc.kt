/*
 * Styles the paysystem dropdown. The root is cast to RelativeLayout, which throws for any other
 * root type, and given side padding. Then the paysystemValue text loses its background and takes
 * panelTopColor as its text color.
 */
package com.ixritec.common.config.uifc

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.ixritec.common.R
import com.ixritec.common.util.helpers.asColor
import com.ixritec.common.util.helpers.asPx

class PaysystemDropdownUifc : IUiFlavorConfigurable {

    override fun putAdditionalParams(params: List<Any?>) = super.putAdditionalParams(params)

    override fun applyFlavorUiConfig(activity: Activity, view: View, savedInstanceState: Bundle?) {

        (view as RelativeLayout).setPadding(32.asPx, 0, 32.asPx, 0)
        view.findViewById<TextView>(R.id.paysystemValue).apply {
            background = null
            setTextColor(R.color.panelTopColor.asColor)
        }
    }
}
