/*
 * Moves the play image into the bottom panel and resizes it there. If its current params are
 * RelativeLayout params, they are edited first: width becomes a third of the screen, height wraps
 * content, margins are set, and it is anchored above the progress bar instead of centered
 * vertically. The edited params object travels with the view when it is reparented, and the move
 * happens even when the cast fails.
 */
package com.ixritec.common.config.uifc

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.ixritec.common.R
import com.ixritec.common.util.helpers.asPx

class TwitchButtonUifc : IUiFlavorConfigurable {
    override fun applyFlavorUiConfig(
        activity: Activity,
        view: View,
        savedInstanceState: Bundle?
    ) {
        val playButton = view.findViewById<ImageView>(R.id.ivPlay)
        playButton.adjustViewBounds = true

        val params = playButton.layoutParams as? RelativeLayout.LayoutParams

        params?.apply {
            // Integer division, so a 1080 px wide screen gives 360 px and a 1000 px one gives 333.
            width = view.resources.displayMetrics.widthPixels / 3
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            val padding = asPx(4)
            setMargins(padding, padding, padding, padding)
            playButton.elevation = asPx(2).toFloat()
            removeRule(RelativeLayout.CENTER_VERTICAL)
            // The ABOVE rule only resolves if the progress bar is a sibling within the
            // RelativeLayout that finally holds the button.
            addRule(RelativeLayout.ABOVE, gift.freecards.lol.R.id.progressBar)
        }
        // Move the play button from its current parent into the bottom panel
        (view.findViewById<ImageView>(R.id.ivPlay).parent as? ViewGroup)?.removeView(
            view.findViewById<ImageView>(R.id.ivPlay)
        )
        // This must follow removeView, because addView throws IllegalStateException for a view
        // that still has a parent.
        view.findViewById<RelativeLayout>(R.id.panelBottom).addView(playButton)
    }
}
