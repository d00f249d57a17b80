/*
 * Builds the account screen's help dialog: a title, a separator, a PC subtitle with its steps,
 * then a mobile subtitle with its steps. All of these are passed to a tip dialog drawn over the
 * main background color.
 */
package com.ixritec.common.gui.fragments.account

import com.ixritec.common.R
import com.ixritec.common.gui.util.views.tip.TipItem
import com.ixritec.common.gui.util.views.tip.TipSeparatorItem
import com.ixritec.common.gui.util.views.tip.TipSubtitleItem
import com.ixritec.common.gui.util.views.tip.TipTitleItem
import com.ixritec.common.gui.util.views.tip.mapTutorialPoints
import com.ixritec.common.gui.util.views.tip.showTipDialog
import com.ixritec.common.util.helpers.asColor
import com.ixritec.common.util.helpers.asString

class AccountFragment : AccountBaseFragment() {
    /**
     * Uses requireContext, so this must only run while the fragment is attached; otherwise
     * requireContext throws IllegalStateException.
     */
    override fun showTipDialog() {
        val ctx = requireContext()
        // Title, separator, subtitle and step items are all TipItems; the dialog renders them in
        // insertion order.
        val data =
            mutableListOf<TipItem>().apply {
                add(TipTitleItem(R.string.tutorial_title.asString()))
                add(TipSeparatorItem())
                add(TipSubtitleItem(R.string.tutorial_pc_subtitle.asString()))
                // Each entry of the string array becomes step items through mapTutorialPoints,
                // which takes its own prefix for the PC section and another for the mobile
                // section.
                addAll(R.array.tutorial_pc_points.mapTutorialPoints(ctx, "withdrawal_hint_pc_step_"))
                add(TipSubtitleItem(R.string.tutorial_mobile_subtitle.asString()))
                addAll(
                    R.array.tutorial_mobile_points.mapTutorialPoints(
                        ctx,
                        "withdrawal_hint_mobile_step_"
                    )
                )
            }
        ctx.showTipDialog(data, R.color.backgroundMainColor.asColor())
    }
}
