/*
 * Shows the user's cashback status from the server in one of three layouts: a loading spinner, a
 * start panel, or a progress panel with a task counter, an earned amount and a take-bonus button.
 * Every server call goes through trySendRequest and doAsyncAndThenUi, which hands the response to
 * the matching on...Response handler. Each handler that gets a usable body writes totalCount and
 * count to Preferences, calls updateWidget, and rebuilds the progress panel from that body. State
 * is reloaded on every onStart and on swipe refresh, while the start and take buttons trigger the
 * other two calls.
 */
package com.ixritec.common.gui.fragments

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ixritec.common.R
import com.ixritec.common.config.AppConfig
import com.ixritec.common.config.BString
import com.ixritec.common.config.uifc.UIFlavorConfig
import com.ixritec.common.gui.base.BaseFragment
import com.ixritec.common.gui.util.dialogs.alert
import com.ixritec.common.gui.util.views.CashbackProgressbar
import com.ixritec.common.gui.widget.updateWidget
import com.ixritec.common.network.Network
import com.ixritec.common.network.Network.checkedBody
import com.ixritec.common.network.models.CashbackResponseDto
import com.ixritec.common.util.fullCurrencyStr
import com.ixritec.common.util.toast
import com.ixritec.common.util.helpers.asFormattedString
import com.ixritec.common.util.helpers.asString
import com.ixritec.common.util.helpers.hide
import com.ixritec.common.util.helpers.reportEventMetric
import com.ixritec.common.util.helpers.setDefaultSpannedText
import com.ixritec.common.util.helpers.show
import com.ixritec.common.util.preferences.Preferences

import retrofit2.Response

class CashbackFragment : BaseFragment(R.layout.cashback, R.string.main_menu_cashback_title.asString()) {

    /**
     * Computed once when the fragment is constructed and reused in both title texts, so a currency
     * change is only picked up by a new instance.
     */
    var currencyText: String = fullCurrencyStr()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        reportEventMetric("Show Cashback")
        uifcs.addAll(UIFlavorConfig.cashbackUifc)
    }

    override fun initUI(view: View, savedInstanceState: Bundle?) {
        // Only the loading layout is set up here; real content appears after the request fired
        // from onStart answers.
        setupLoadingState()
    }

    override fun onStart() {
        super.onStart()
        // Runs each time the fragment becomes visible again, so returning to this screen always
        // reloads server data instead of reusing the last response.
        loadCashbackState()
    }

    /**Вызываем при запуске фрагмента, и при использовании свайпа для обновления данных о кешбэке */
    private fun loadCashbackState() =
        trySendRequest { doAsyncAndThenUi({ Network.cashbackState() }, { onCashbackStateResponse(it) }) }

    private fun takeCashback() =
        trySendRequest { doAsyncAndThenUi({ Network.cashbackTake() }, { onCashbackTakeResponse(it) }) }

    private fun startUsingCashback() =
        trySendRequest { doAsyncAndThenUi({ Network.cashbackStart() }, { onCashbackStartResponse(it) }) }

    /**
     * Swipe refresh is disabled so no second state request can start while the spinner is shown.
     * This state is also the fallback when the progress bar rejects its range.
     */
    private fun setupLoadingState() {
        requireView().findViewById<ConstraintLayout>(R.id.cashback_init_state_cl).hide()
        requireView().findViewById<ConstraintLayout>(R.id.cashback_start_state_cl).hide()
        requireView().findViewById<ProgressBar>(R.id.progress_bar).show()
        requireView().findViewById<SwipeRefreshLayout>(R.id.cashback_swipe_refresh).isEnabled = false
    }

    /**
     * Swipe refresh is not touched here, so it stays disabled after the loading state. The start
     * panel has no refresh gesture, and onStart is its only reload path.
     */
    private fun setupStartingState() {
        requireView().findViewById<ConstraintLayout>(R.id.cashback_init_state_cl).hide()
        requireView().findViewById<ConstraintLayout>(R.id.cashback_start_state_cl).show()
        requireView().findViewById<ProgressBar>(R.id.progress_bar).hide()

        requireView().findViewById<Button>(R.id.start_using_cashback_btn).isActivated = true
        requireView().findViewById<Button>(R.id.start_using_cashback_btn).text =
            R.string.cashback_start_btn_text.asString()

        // If cashbackConfig is null, the start-state title keeps its layout text.
        AppConfig.cashbackConfig?.let {
            requireView().findViewById<TextView>(R.id.main_title_start_state_tv_text)
                .setDefaultSpannedText(BString.cashbackMainTitle(it.count, currencyText))
        }

        requireView().findViewById<Button>(R.id.start_using_cashback_btn).setOnClickListener {
            this.startUsingCashback()
        }
    }

    /**
     * Rebuilds the whole progress panel from one dto. Listeners are set again on every call and
     * replace earlier ones, so the take button always checks the latest dto.
     */
    private fun setupInitedState(dto: CashbackResponseDto) {
        requireView().findViewById<ConstraintLayout>(R.id.cashback_init_state_cl).show()

        requireView().findViewById<SwipeRefreshLayout>(R.id.cashback_swipe_refresh).show()
        requireView().findViewById<SwipeRefreshLayout>(R.id.cashback_swipe_refresh).isEnabled = true
        requireView().findViewById<SwipeRefreshLayout>(R.id.cashback_swipe_refresh).isRefreshing = false

        requireView().findViewById<ConstraintLayout>(R.id.cashback_start_state_cl).hide()
        requireView().findViewById<ProgressBar>(R.id.progress_bar).hide()

        requireView().findViewById<TextView>(R.id.main_title_tv_text)
            .setDefaultSpannedText(BString.cashbackMainTitle(dto.totalCount.toLong(), currencyText))

        requireView().findViewById<TextView>(R.id.tasks_counter_tv).text = "${dto.count}"
        requireView().findViewById<TextView>(R.id.tasks_counter_tv_text).text =
            R.string.cashback_completed_tasks_text.asString()
        // If the range from 0 to totalCount is refused, the panel is dropped back to the spinner
        // with refresh disabled and an internal-error toast.
        requireView().findViewById<CashbackProgressbar>(R.id.tasks_counter_pb)
            .setMinMax(0, dto.totalCount, onError = {
                setupLoadingState()
                toast(R.string.main_internal_error_message)
            })
        requireView().findViewById<CashbackProgressbar>(R.id.tasks_counter_pb).setProgress(dto.count) {
            requireView().findViewById<CashbackProgressbar>(R.id.tasks_counter_pb).setProgress(0)
        }
        // The icon and the take button use the same readiness test: count 5 of totalCount 5 gives
        // true, and 4 of 5 gives false.
        requireView().findViewById<ImageView>(R.id.percent_iv).isEnabled = dto.count >= dto.totalCount

        requireView().findViewById<SwipeRefreshLayout>(R.id.cashback_swipe_refresh).setOnRefreshListener {
            this.loadCashbackState()
        }

        // Without an explicit locale the default one is used: 3.46 becomes "3.5", or "3,5" where a
        // comma is the decimal separator.
        requireView().findViewById<TextView>(R.id.cashback_counter_tv).text =
            String.format("%.1f", dto.value) // NOTE: гарантируем формат X.X
        requireView().findViewById<TextView>(R.id.cashback_counter_tv_text).text = BString.cashbackCounterText()
        requireView().findViewById<TextView>(R.id.total_earned_counter_tv).text =
            BString.cashbackAllEarnedText(dto.valueTotal)
        requireView().findViewById<Button>(R.id.take_bonus_btn).text = R.string.cashback_get_btn_text.asString()
        requireView().findViewById<Button>(R.id.take_bonus_btn).isActivated = dto.count >= dto.totalCount

        // Tapping an inactive button still lands here. It shows an alert with totalCount filled
        // into the message instead of calling the server.
        requireView().findViewById<Button>(R.id.take_bonus_btn).setOnClickListener {
            if (dto.count >= dto.totalCount) {
                this.takeCashback()
            } else {
                alert {
                    setMessage(R.string.cashback_not_ready_error_text.asFormattedString(dto.totalCount))
                    okButton {}
                }.show()
            }
        }
    }

    private fun onCashbackStateResponse(response: Response<CashbackResponseDto>?) {
        // Every answer ends a swipe refresh, whichever state follows.
        requireView().findViewById<SwipeRefreshLayout>(R.id.cashback_swipe_refresh).isRefreshing = false
        // A null response skips this check and goes to the else branch. The not-started case
        // writes -1 to both stored counts instead of real numbers, before the widget is refreshed.
        if (response?.let { with(Network) { it.cashbackIsNotStarted() } } == true) {
            Preferences.cashbackTotalCount.putInt(-1)
            Preferences.cashbackCount.putInt(-1)
            updateWidget()
            setupStartingState()
        } else {
            // When checkedBody yields null, no layout is changed, so a first load stays on the
            // spinner.
            response.checkedBody(requireActivity())?.let {
                Preferences.cashbackTotalCount.putInt(it.totalCount)
                Preferences.cashbackCount.putInt(it.count)
                updateWidget()
                setupInitedState(it)
            }
        }
    }

    /**
     * The metric is reported only when a body is present, so failed start attempts are not
     * counted.
     */
    private fun onCashbackStartResponse(response: Response<CashbackResponseDto>?) {
        response.checkedBody(requireActivity())?.let {
            reportEventMetric("cashback_started")
            Preferences.cashbackTotalCount.putInt(it.totalCount)
            Preferences.cashbackCount.putInt(it.count)
            updateWidget()
            setupInitedState(it)
        }
    }

    /**
     * Taking the bonus stores and shows the counts returned by the server, in the same order as
     * the other handlers: preferences, widget, then UI.
     */
    private fun onCashbackTakeResponse(response: Response<CashbackResponseDto>?) {
        response.checkedBody(requireActivity())?.let {
            Preferences.cashbackTotalCount.putInt(it.totalCount)
            Preferences.cashbackCount.putInt(it.count)
            updateWidget()
            setupInitedState(it)
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////// = COMPANION =
    companion object {
        const val TAG = "CASHBACK"
        /**
         * Builds the fragment through its public no-argument constructor by reflection, which has
         * the same result as calling the constructor directly.
         */
        fun create() = CashbackFragment::class.java.getConstructor().newInstance()
    }
}
