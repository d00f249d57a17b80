package com.ixritec.common.gui.fragments

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ixritec.common.R
import com.ixritec.common.gui.base.BaseFragment
import com.ixritec.common.gui.util.views.BlackmarketTop
import com.ixritec.common.network.models.blackmarket.BlackmarketTopItem
import com.ixritec.common.util.helpers.asString
import com.ixritec.common.util.helpers.hide
import com.ixritec.common.util.helpers.show

class BlackmarketTopFragment :
    BaseFragment(R.layout.blackmarket_top, asString(R.string.menu_blackmarket_label)) {

    // Топ задаётся один раз при создании фрагмента
    private lateinit var top: List<BlackmarketTopItem>
    private var isWinners: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance across configuration changes; top and isWinners live only in fields,
        // not in arguments, so a recreated fragment would hit an uninitialized lateinit.
        retainInstance = true
    }

    /**
     * Content is already in memory, so refresh is turned off and the loading state is skipped
     * straight to the list.
     */
    override fun initUI(view: View, savedInstanceState: Bundle?) {

        requireView().findViewById<SwipeRefreshLayout>(R.id.blackmarket_top_swipe_refresh)
            ?.isEnabled = false
        requireView().findViewById<SwipeRefreshLayout>(R.id.blackmarket_top_swipe_refresh)
            .isRefreshing = false

        requireView().findViewById<ProgressBar>(R.id.blackmarket_top_progress_bar).hide()
        requireView().findViewById<ConstraintLayout>(R.id.blackmarket_top_state_cl).show()
        requireView().findViewById<NestedScrollView>(R.id.blackmarket_top_sv).show()


        // Exactly one of the two panels is visible; isWinners picks the lucky panel and its
        // BlackmarketTop, otherwise the unlucky one.
        if (isWinners) {
            requireView().findViewById<ConstraintLayout>(R.id.blackmarket_unlucky_cl).hide()
            requireView().findViewById<ConstraintLayout>(R.id.blackmarket_lucky_cl).show()
            requireView().findViewById<BlackmarketTop>(R.id.blackmarket_lucky)
                .setTopItems(top, isWinners)
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.blackmarket_lucky_cl).hide()
            requireView().findViewById<ConstraintLayout>(R.id.blackmarket_unlucky_cl).show()
            requireView().findViewById<BlackmarketTop>(R.id.blackmarket_unlucky)
                .setTopItems(top, isWinners)
        }
    }

    companion object {
        const val TAG: String = "BLACKMARKET_TOP"

        /**
         * The list is copied, so later changes to the caller's list do not reach this fragment.
         */
        fun create(top: List<BlackmarketTopItem>, isWinners: Boolean): BlackmarketTopFragment {
            return BlackmarketTopFragment::class.java.getConstructor().newInstance().apply {
                this.top = top.toMutableList()
                this.isWinners = isWinners
            }
        }
    }
}
