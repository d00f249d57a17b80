/*
 * Shows a read-only blackmarket top list that is passed in through create(). The list is stored as
 * JSON in the arguments and is decoded lazily the first time top is read. initUI turns off
 * pull-to-refresh, hides the progress bar and reveals the content containers. It then shows
 * exactly one of two panels, the lucky one when isWinners is true and the unlucky one otherwise,
 * and passes the list and the flag to that panel's BlackmarketTop view. Build instances through
 * create(), because top and isWinners read the arguments with requireArguments(), which throws
 * when no arguments are set.
 */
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
import com.ixritec.common.util.IxriTecUtil
import com.ixritec.common.util.withArgs
import com.ixritec.common.util.helpers.asString
import com.ixritec.common.util.helpers.hide
import com.ixritec.common.util.helpers.show

class BlackmarketTopFragment :
    BaseFragment(R.layout.blackmarket_top, asString(R.string.menu_blackmarket_label)) {

    // Топ задаётся один раз при создании фрагмента
    private val top: List<BlackmarketTopItem> by lazy {
        // Decodes the JSON string as an array and converts it to a list; the lazy delegate makes
        // this happen at most once per instance.
        IxriTecUtil.gson.fromJson(requireArguments().getString(TOP), Array<BlackmarketTopItem>::class.java).toList()
    }
    /**
     * Read from the arguments on every access; when the key is absent the getter yields true, so
     * the winners panel is the default.
     */
    private val isWinners: Boolean get() = requireArguments().getBoolean(IS_WINNERS, true)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance across configuration changes; top and isWinners are read from the
        // arguments, so a fragment the system recreates shows the same list.
        retainInstance = true
    }

    override fun initUI(view: View, savedInstanceState: Bundle?) {

        // Refresh is turned off and any spinner cleared, since the list is fixed at creation and
        // nothing here reloads it.
        requireView().findViewById<SwipeRefreshLayout>(R.id.blackmarket_top_swipe_refresh)
            ?.isEnabled = false
        requireView().findViewById<SwipeRefreshLayout>(R.id.blackmarket_top_swipe_refresh)
            .isRefreshing = false

        // The data already sits in the arguments, so loading UI is skipped and the content is
        // shown at once.
        requireView().findViewById<ProgressBar>(R.id.blackmarket_top_progress_bar).hide()
        requireView().findViewById<ConstraintLayout>(R.id.blackmarket_top_state_cl).show()
        requireView().findViewById<NestedScrollView>(R.id.blackmarket_top_sv).show()


        // The two panels are mutually exclusive: each branch hides one, shows the other and fills
        // only the visible BlackmarketTop.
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
        private const val TOP = "TOP"
        private const val IS_WINNERS = "IS_WINNERS"

        /**
         * The list is copied into the arguments as JSON, so later changes to the caller's list do
         * not reach this fragment.
         */
        fun create(top: List<BlackmarketTopItem>, isWinners: Boolean): BlackmarketTopFragment {
            // Creates the instance through the no-arg constructor by reflection, then stores TOP
            // as a JSON string and IS_WINNERS as a boolean, the keys that the lazy top and the
            // isWinners getter read back.
            return BlackmarketTopFragment::class.java.getConstructor().newInstance()
                .withArgs(TOP to IxriTecUtil.gson.toJson(top), IS_WINNERS to isWinners)
        }
    }
}
