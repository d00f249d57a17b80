/*
 * Runs a daily chest screen: it loads chest info when the fragment starts, lets the user pay to
 * open the chest (after a Unity video when one is available), then sends an open attempt and shows
 * the prize. The opening scale animation and the attempt request run at the same time, and the
 * animationEnd and loadingEnd flags make sure the reveal starts only once both have finished.
 * chestInfoData, chestResultData and lotteryPrizeData hold the screen state between callbacks.
 * Because the instance is retained, initUI can redraw a result that was already received.
 */
package com.ixritec.common.gui.fragments

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.text.Spanned
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import com.ixritec.common.R
import com.ixritec.common.config.BString
import com.ixritec.common.config.uifc.UIFlavorConfig
import com.ixritec.common.gui.base.BaseOfferFragment
import com.ixritec.common.gui.util.animations.ReverseInterpolator
import com.ixritec.common.gui.util.animations.SimpleAnimationListener
import com.ixritec.common.gui.util.dialogs.alert
import com.ixritec.common.gui.util.dialogs.checkedShowNoConnectionDialog
import com.ixritec.common.gui.util.dialogs.showResponseErrorDialog
import com.ixritec.common.gui.widget.updateWidget
import com.ixritec.common.network.Network
import com.ixritec.common.network.models.base.BaseResponse
import com.ixritec.common.network.models.chest.ChestInfoDto
import com.ixritec.common.network.models.chest.ChestPrizeDto
import com.ixritec.common.network.models.chest.ChestResultDto
import com.ixritec.common.util.getFromHtml
import com.ixritec.common.util.parseErrorBodyAsResponseOrNull
import com.ixritec.common.util.shortCurrencyStr
import com.ixritec.common.util.toast
import com.ixritec.common.util.helpers.asAnim
import com.ixritec.common.util.helpers.asColor
import com.ixritec.common.util.helpers.asString
import com.ixritec.common.util.helpers.hide
import com.ixritec.common.util.helpers.invisible
import com.ixritec.common.util.helpers.makeClickable
import com.ixritec.common.util.helpers.makeNonClickable
import com.ixritec.common.util.helpers.setSpannedText
import com.ixritec.common.util.helpers.show
import com.ixritec.common.util.preferences.Preferences
import com.ixritec.common.util.preferences.UserPreferences
import kotlinx.android.synthetic.main.fragment_chest.*
import okhttp3.ResponseBody
import retrofit2.Response

class ChestFragment : BaseOfferFragment(R.layout.fragment_chest, R.string.main_menu_chest_title.asString()) {
    companion object {
        /**
         * Duration in milliseconds, used for every animation built in initAnimations.
         */
        const val DEFAULT_DURATION = 300L
        const val TAG = "CHEST"
        const val CHEST_RESULT_DATA_KEY = "CHEST_RESULT_DATA_KEY"

        /**
         * Prize type names that are matched against the name of the received prize.
         */
        const val NO_PRIZE = "NO_PRIZE"
        const val SMALL_PRIZE = "SMALL_PRIZE"
        const val MEDIUM_PRIZE = "MEDIUM_PRIZE"
        const val BIG_PRIZE = "BIG_PRIZE"
        const val JACKPOT = "JACKPOT"

        /**
         * Maps a prize name to a title string and a chest image. The three money tiers share the
         * same pair. A name that is not in the map gets chest_some_money in setChestResultState.
         */
        private val prizeTypeResourceMap = HashMap<String, Pair<Int, Int>>().also {
            it[NO_PRIZE] = R.string.dont_be_sad to R.drawable.chest_empty
            it[SMALL_PRIZE] = R.string.congratulations to R.drawable.chest_some_money
            it[MEDIUM_PRIZE] = R.string.congratulations to R.drawable.chest_some_money
            it[BIG_PRIZE] = R.string.congratulations to R.drawable.chest_some_money
            it[JACKPOT] = R.string.congratulations to R.drawable.chest_jack_pot
        }
    }

    /**
     * The listener of chestScaleAnimation is set again before each start, because onPrizeResult
     * clears it when an attempt fails.
     */
    private lateinit var chestChangeAnimation: Animation
    private lateinit var chestScaleAnimation: ScaleAnimation
    private lateinit var prizeTitleAnimation: AnimationSet
    private lateinit var chestErrorAnimation: ScaleAnimation
    /**
     * Replaced by the info that comes back inside each result, so canAttempt and expense always
     * reflect the latest attempt.
     */
    private var chestInfoData: ChestInfoDto? = null
    /**
     * A non-null value means a result is on screen. In that case loadChestInfo skips the request
     * and initUI redraws this result.
     */
    private var chestResultData: ChestResultDto? = null
    private var lotteryPrizeData: ChestPrizeDto? = null
    /**
     * Handshake flags. Whichever of the animation or the response finishes second starts the
     * reveal and resets both flags to false.
     */
    private var animationEnd = false
    private var loadingEnd = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps these fields when the activity is recreated, so chestResultData survives a
        // rotation.
        retainInstance = true
        uifcs.addAll(UIFlavorConfig.chestUifc)
    }

    override fun initUI(view: View, savedInstanceState: Bundle?) {
        super.initUI(view, savedInstanceState)
        progress_bar.show()
        initClickListeners()
        initAnimations()
        // The stored balance is in hundredths. The !! throws if no balance has been stored yet.
        balance_tv.text = UserPreferences.balance.getLong()!!.formatAsMoney()
        // Restores a received result straight to its final state, without playing the opening
        // animations.
        chestResultData?.also { chestResult ->
            chest_cl.show()
            progress_bar.hide()
            prize_text_view_fl.show()
            setChestResultState(chestResult)
            changeTitleState()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initClickListeners() {
        help_button_iv.setOnClickListener {
            toast(R.string.every_day_open)
        }
        help_iv.setOnClickListener {
            alert {
                setMessageResource(R.string.chest_help_info_text)
                cancelButton {}
                positiveButton(R.string.do_tasks) {
                    showOfferwallFragment()
                }
                onShowDialog {
                    // Greys out the cancel button once the dialog is on screen.
                    it.getButton(DialogInterface.BUTTON_NEGATIVE)
                        .setTextColor(android.R.color.darker_gray.asColor())
                }
            }.show()
        }
        open_new_chest_btn.setOnClickListener(onOpenNewChestClickListener)
        chest_switcher.setOnClickListener(onChestClickListener)
    }

    @SuppressLint("SetTextI18n")
    private fun initAnimations() {
        chest_switcher.inAnimation = android.R.anim.fade_in.asAnim(DEFAULT_DURATION)
        main_title_tv.inAnimation = android.R.anim.fade_in.asAnim(DEFAULT_DURATION)
        chest_switcher.outAnimation = android.R.anim.fade_out.asAnim(DEFAULT_DURATION)
        main_title_tv.outAnimation = android.R.anim.fade_out.asAnim(DEFAULT_DURATION)
        // ReverseInterpolator plays scale_hide backwards, and fillAfter keeps the final frame
        // after the animation ends.
        chestChangeAnimation = R.anim.scale_hide.asAnim(DEFAULT_DURATION).apply {
            interpolator = ReverseInterpolator()
            fillAfter = true
        }

        // The cast requires the root of the scale_up resource to be a scale animation; otherwise
        // it throws ClassCastException.
        chestScaleAnimation = (R.anim.scale_up.asAnim(DEFAULT_DURATION) as ScaleAnimation).apply {
            interpolator = ReverseInterpolator()
            setAnimationListener(chestUpListener)
        }

        chestErrorAnimation = (R.anim.scale_down.asAnim(DEFAULT_DURATION) as ScaleAnimation).apply {
            fillAfter = true
        }

        // When the prize title animation ends, the title and buttons switch to their after-result
        // state.
        prizeTitleAnimation = (R.anim.prize_title_anim.asAnim(DEFAULT_DURATION) as AnimationSet).apply {
            setAnimationListener(object : SimpleAnimationListener() {
                override fun onAnimationEnd(animation: Animation) {
                    changeTitleState()
                }
            })
        }

    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, but loadChestInfo does nothing while a result is on screen.
        loadChestInfo()
    }

    private fun loadChestInfo() {
        if (chestResultData == null) {
            trySendRequest {
                doAsyncAndThenUi(
                    { Network.getChestInfo() },
                    { info -> onInfoResult(info) })
            }
        }
    }

    /**
     * A missing or failed response hides the progress bar, shows an error dialog and leaves the
     * screen without info. canAttempt then chooses between the locked state and the ready state.
     */
    internal fun onInfoResult(lotteryInfoResponse: Response<ChestInfoDto>?) {
        progress_bar.hide()
        val chestInfo = checkedBody(lotteryInfoResponse) ?: run {
            showResponseErrorDialog(requireActivity(), null)
            return
        }
        chestInfoData = chestInfo

        // Saves the time of the next free attempt for the home widget, then refreshes the widget.
        Preferences.millisToNextChest.putLong(chestInfoData!!.nextFreeLotteryAttempt)
        updateWidget()

        if (!chestInfo.canAttempt) {
            setCantOpenTodayState()
        } else {
            setInitedState(chestInfo)
        }
    }

    override fun onUnityAdsFinish() {
        finishOpeningChest()
    }

    /**
     * Resets the screen for another attempt: it clears the stored result, shows the closed chest,
     * flips both switchers back and points chest clicks at onChestClickListener again.
     */
    private val onOpenNewChestClickListener = View.OnClickListener {
        chestResultData = null
        open_new_chest_btn.makeNonClickable()
        chest_with_prize_iv.setImageResource(R.drawable.chest_closed)
        chest_switcher.startAnimation(chestChangeAnimation)
        chest_switcher.showNext()

        chestInfoData?.also { chestData ->
            updateInfoViews(chestData)
            info_switcher.showNext()
            // The amount and the currency are wrapped in "**" markers before the text is passed to
            // setSpannedText.
            val str = R.string.open_chest_and_get_money.asString().format(
                "**" + chestData.jackpotPaymentValue,
                shortCurrencyStr() + "**"
            )
            main_title_tv_text.setSpannedText(str)
        }
        prize_text_view_fl.invisible()
        chest_switcher.makeClickable()
        chest_switcher.setOnClickListener(onChestClickListener)
    }

    private val onChestClickListener = View.OnClickListener {
        chest_switcher.makeNonClickable()
        // Both values are in hundredths. For example, a balance of 500 against an expense of 1000
        // shows a toast and re-enables the chest. The !! on chestInfoData means a click before
        // onInfoResult throws.
        if (UserPreferences.balance.getLong()!! < chestInfoData!!.expense) {
            toast(BString.noBalanceForOpenString())
            chest_switcher.makeClickable()
            return@OnClickListener
        }

        // A non-null result means a no-connection dialog is showing, so the chest is made
        // clickable again and the attempt stops.
        val noConnectionDialog = checkedShowNoConnectionDialog({ it.callOnClick() })

        if (noConnectionDialog != null) {
            chest_switcher.makeClickable()
            return@OnClickListener
        }

        // When a video is available it plays first, and onUnityAdsFinish then continues with
        // finishOpeningChest.
        if (unityAdsAvailable) {
            showUnityVideo()
        } else {
            finishOpeningChest()
        }
    }

    private fun finishOpeningChest() {
        // Also reached from the ad callback, so views are touched only while the fragment is
        // attached.
        if (isAdded) {
            chest_switcher.makeNonClickable()
            trySendRequest {
                doAsyncAndThenUi(
                    { Network.sendChestAttempt() },
                    { info -> onPrizeResult(info) })
            }
            // Starts the request and the scale animation together; chestUpListener and
            // setChestResultState then meet through the two flags.
            chestScaleAnimation.setAnimationListener(chestUpListener)
            chest_switcher.startAnimation(chestScaleAnimation)
        }
    }

    private fun setCantOpenTodayState() {
        chest_cl.show()
        cant_open_today_tv.show()
        info_switcher.hide()
        open_new_chest_btn.makeNonClickable()
        chest_switcher.makeNonClickable()
    }

    @SuppressLint("SetTextI18n")
    private fun setInitedState(chestInfo: ChestInfoDto) {
        updateInfoViews(chestInfo)
        val str = BString.openChestAndGetMoneyString(chestInfo.jackpotPaymentValue)
        main_title_tv_text.setSpannedText(str)
        chest_cl.show()
    }

    @SuppressLint("SetTextI18n")
    private fun changeTitleState() {
        // A null name counts as NO_PRIZE, whose text the map holds.
        if (lotteryPrizeData!!.name == null || lotteryPrizeData!!.name == NO_PRIZE) {
            main_title_tv_text.text = prizeTypeResourceMap[lotteryPrizeData!!.name ?: NO_PRIZE]!!.first.asString()
        } else {
            // payment is in hundredths, as in formatAsMoney. 2500 gives 25; no payment gives 0.
            val textVal = ((lotteryPrizeData!!.payment ?: 0L).toInt() / 100)
            val str = BString.prizeTypeString(
                lotteryPrizeName = lotteryPrizeData!!.name!!,
                payment = textVal
            )
            main_title_tv_text.text = str
        }

        // Uses the info that came with the result. If another attempt is allowed, a later click on
        // the chest runs the reset listener instead of opening the chest.
        if (chestInfoData!!.canAttempt) {
            info_switcher.showNext()
            listOf(
                open_new_chest_btn,
                chest_switcher
            ).forEach(View::makeClickable)
            chest_switcher.setOnClickListener(onOpenNewChestClickListener)
        } else {
            setCantOpenTodayState()
        }
    }

    private fun startOpenAnimation() {
        chest_switcher.showNext()
        // Switches to the opened chest and animates the prize text; when that animation ends,
        // changeTitleState runs.
        prize_text_view_fl.startAnimation(prizeTitleAnimation)
        prize_text_view_fl.show()
    }

    /**
     * If the response has already arrived (loadingEnd is true), the reveal starts now. Otherwise
     * chest_progress_bar shows until setChestResultState starts the reveal.
     */
    private val chestUpListener = object : SimpleAnimationListener() {
        override fun onAnimationEnd(animation: Animation) {
            animationEnd = true
            if (loadingEnd) {
                loadingEnd = false
                animationEnd = false
                startOpenAnimation()
            } else {
                chest_progress_bar.show()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateInfoViews(chestData: ChestInfoDto) {
        // jackpotWinRate is a fraction. It is scaled to basis points, truncated, and divided by
        // 100, so 0.012345 becomes 123 and then 1.23%.
        val jackpotChance = (chestData.jackpotWinRate * 10000).toInt() / 100f
        jackpot_chance_tv.text = "$jackpotChance%"
        open_price_tv.text = chestData.expense.formatAsMoney()
        jackpot_sum_tv.text = chestData.jackpotPayment.formatAsMoney()
    }

    /**
     * A null response gives null with no message. A successful response with a body returns that
     * body. Otherwise the user sees a toast for NOT_ENOUGH_MONEY or an error dialog for anything
     * else, and the method returns null.
     */
    private fun <T : BaseResponse> checkedBody(response: Response<T>?): T? {
        if (response == null) {
            return null
        }
        return if (response.isSuccessful && response.body() != null) {
            response.body()!!
        } else {
            if (isNotEnoughCreditsExc(response.errorBody())) {
                toast(BString.noBalanceForOpenString())
            } else {
                showResponseErrorDialog(requireActivity(), response)
            }
            null
        }
    }

    private fun isNotEnoughCreditsExc(responseBody: ResponseBody?): Boolean {
        return if (responseBody != null) {
            // Reads the error body as text and checks whether the parsed exception type is
            // NOT_ENOUGH_MONEY. A body that does not parse gives false.
            val result = parseErrorBodyAsResponseOrNull(responseBody.string())
            return result?.exception?.type == "NOT_ENOUGH_MONEY"
        } else {
            false
        }
    }

    private fun Long.formatAsMoney(): Spanned {
        // Converts hundredths to whole units by truncating, so 1999 becomes 19, and wraps the
        // result in bold HTML.
        val roundedVal = this.toInt() / 100
        return getFromHtml("<b>${roundedVal.shortCurrencyStr()}</b>")
    }

    /**
     * On failure, chestUpListener is removed before the scale animation is cancelled, so no reveal
     * starts. The chest then shrinks with the error animation and becomes clickable to open again.
     */
    internal fun onPrizeResult(prizeResponse: Response<ChestResultDto>?) {
        chest_progress_bar.hide()
        val lotteryResult = checkedBody(prizeResponse)
        if (lotteryResult != null) {
            chestResultData = lotteryResult
            setChestResultState(lotteryResult)
        } else {
            chest_switcher.makeClickable()
            chest_switcher.setOnClickListener(onChestClickListener)
            chestScaleAnimation.setAnimationListener(null)
            chestScaleAnimation.cancel()
            chest_switcher.startAnimation(chestErrorAnimation)
            showResponseErrorDialog(requireActivity(), prizeResponse)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setChestResultState(responseBody: ChestResultDto) {
        // The result carries fresh chest info and the prize, and later steps read both from these
        // fields.
        chestInfoData = responseBody.lotteryInfoData
        lotteryPrizeData = responseBody.prizeData

        // Requires userBalance in every result; the balance is stored and shown in hundredths.
        UserPreferences.balance.putLong(responseBody.userBalance!!)
        balance_tv.text = responseBody.userBalance!!.formatAsMoney()
        val resource = prizeTypeResourceMap[lotteryPrizeData!!.name]?.second ?: R.drawable.chest_some_money
        chest_with_prize_iv.setImageResource(resource)

        // A zero or missing payment shows the sad icon instead of the "+amount" text.
        if (lotteryPrizeData!!.payment != null && lotteryPrizeData!!.payment != 0L) {
            prize_tv.text = "+" + lotteryPrizeData!!.payment!!.formatAsMoney()
            prize_tv.show()
            sad_iv.hide()
        } else {
            prize_tv.hide()
            sad_iv.show()
        }

        // Marks the response as done for the handshake with chestUpListener.
        loadingEnd = true

        // An expense of zero or less is saved as a free attempt being available.
        Preferences.hasFreeLotteryAttempt.putBoolean(chestInfoData!!.expense <= 0)
        Preferences.millisToNextChest.putLong(chestInfoData!!.nextFreeLotteryAttempt)
        updateWidget()

        // The scale animation has already ended, so the reveal starts here instead of in
        // chestUpListener.
        if (animationEnd) {
            loadingEnd = false
            animationEnd = false
            startOpenAnimation()
        }
    }
}
