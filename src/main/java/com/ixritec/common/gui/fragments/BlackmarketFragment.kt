/*
 * Runs a card-draw screen for one pay system: it loads draw info from Network, draws one of three
 * states (ready to draw, insufficient balance, or a draw result) and routes each tap to a dialog,
 * a request or another fragment. initUI shows a loading state and either replays a held draw
 * result or calls updateBlackmarketInfo, whose response goes through checkError and then to
 * setupInitedState or setupInsufficientState. Tapping the card or button in the ready state opens
 * a confirmation in blackmarketTry, and its response becomes a CardRolledStateData via
 * takeStateData and is drawn by setupCardRolledState. rolledData is the only state shared across
 * these paths, and retainInstance keeps it across view recreation.
 */
package com.ixritec.common.gui.fragments

import android.os.Bundle
import android.text.Spannable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.Guideline
import androidx.core.widget.NestedScrollView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ixritec.common.R
import com.ixritec.common.config.uifc.UIFlavorConfig
import com.ixritec.common.gui.base.BaseOfferFragment
import com.ixritec.common.gui.util.dialogs.alert
import com.ixritec.common.gui.util.dialogs.showNoConnectionDialog
import com.ixritec.common.gui.util.views.BlackmarketPager
import com.ixritec.common.network.Network
import com.ixritec.common.network.models.base.BaseResponse
import com.ixritec.common.network.models.blackmarket.BlackmarketResponse
import com.ixritec.common.network.models.blackmarket.BlackmarketTopItem
import com.ixritec.common.network.models.blackmarket.BlackmarketTryResult
import com.ixritec.common.network.models.profile.PaySystemDto
import com.ixritec.common.util.IxriTecUtil
import com.ixritec.common.util.fullCurrencyStr
import com.ixritec.common.util.helpers.asColor
import com.ixritec.common.util.helpers.asFormattedString
import com.ixritec.common.util.helpers.asString
import com.ixritec.common.util.helpers.defaultSpannedText
import com.ixritec.common.util.helpers.hide
import com.ixritec.common.util.helpers.reportEventMetric
import com.ixritec.common.util.helpers.setDefaultSpannedText
import com.ixritec.common.util.helpers.setSpannedText
import com.ixritec.common.util.helpers.show
import com.ixritec.common.util.backgroundTint
import com.ixritec.common.util.parseErrorBodyAsResponseOrNull
import com.ixritec.common.util.toast
import com.ixritec.common.util.withArgs

import retrofit2.Response

class BlackmarketFragment : BaseOfferFragment(R.layout.blackmarket, asString(R.string.menu_blackmarket_label)) {

  /**
   * Read from the arguments that create() sets, so a fragment the system restores has it too.
   */
  private val currentPaySystem: PaySystemDto by lazy {
    // Decoded on first access only, so arguments must already hold the PAY_SYSTEM JSON written by
    // create() before any request is sent.
    IxriTecUtil.gson.fromJson(requireArguments().getString(PAY_SYSTEM), PaySystemDto::class.java)
  }

  /**
   * Non-null only while a draw result is the current state: setupCardRolledState sets it, the
   * other two setup methods clear it, and initUI reads it to pick between replaying and
   * refetching.
   */
  private var rolledData: CardRolledStateData? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Keeps this instance, and with it rolledData, across configuration changes while the view is
    // rebuilt, so the next initUI can redraw a result instead of losing it.
    retainInstance = true
  }

  /**
   * Called each time the view is built; every setup method below needs the view to exist, which is
   * why the loading state is applied here first.
   */
  override fun initUI(view: View, savedInstanceState: Bundle?) {
    uifcs.addAll(UIFlavorConfig.blackmarketUifc)

    setupLoadingState()

    requireView().findViewById<SwipeRefreshLayout>(R.id.blackmarket_swipe_refresh)?.setOnRefreshListener {
      updateBlackmarketInfo()
    }

    requireView().findViewById<ImageView>(R.id.blackmarket_help_iv)?.setOnClickListener {
      alert {
        titleResource = R.string.menu_blackmarket_label
        messageResource = R.string.blackmarket_about
        positiveButton(R.string.blackmarket_roll_card_confirmation_button_text) {}
      }.show()
    }

    // A held draw result is redrawn from memory with no request; otherwise fresh info is fetched,
    // which ends in the ready or insufficient state.
    rolledData?.let {
      setupCardRolledState(it)
    } ?: run {
      updateBlackmarketInfo()
    }
  }

  /**
   * The network call runs through doAsyncAndThenUi and the response is handled on the UI side;
   * swipe refresh, the lose-state button, initUI and the retry dialog all come back here.
   */
  private fun updateBlackmarketInfo() {
    trySendRequest {
      doAsyncAndThenUi({
        Network.blackmarketInfo(currentPaySystem)
      }) { response ->
        onBlackmarketInfoResponse(response)
      }
    }
  }

  /**
   * Only the positive button reports the attempt metric and sends the draw request; cancelling
   * leaves the screen unchanged.
   */
  internal fun blackmarketTry(text: String) {
    alert {
      titleResource = R.string.menu_blackmarket_label
      message = text
      cancelButton { }
      positiveButton(R.string.blackmarket_roll_card_confirmation_button_text) {
        trySendRequest {
          reportEventMetric("blackmarket_play_attempt")
          doAsyncAndThenUi({
            Network.blackmarketTry(currentPaySystem)
          }) { response ->
            onBlackmarketTryResponse(response)
          }
        }
      }
    }.show()
  }

  /**
   * Swipe refresh is disabled until a setup method re-enables it, so a pull cannot start a second
   * request during the first load.
   */
  private fun setupLoadingState() {
    requireView().findViewById<NestedScrollView>(R.id.blackmarket_sv)?.hide()
    requireView().findViewById<ProgressBar>(R.id.blackmarket_progress_bar)?.show()
    requireView().findViewById<SwipeRefreshLayout>(R.id.blackmarket_swipe_refresh)?.isEnabled = false
  }

  /**
   * rolledData is cleared before the view check, so even a response that lands after the view is
   * gone stops a later initUI from replaying an old result.
   */
  private fun setupInitedState(data: BlackmarketResponse) {
    rolledData = null
    if (view == null) {
      return
    }
    requireView().findViewById<Guideline>(R.id.guideline_blackmarket_top).setGuidelinePercent(0.4F)
    requireView().findViewById<NestedScrollView>(R.id.blackmarket_sv)?.show()
    requireView().findViewById<ProgressBar>(R.id.blackmarket_progress_bar)?.hide()
    requireView().findViewById<SwipeRefreshLayout>(R.id.blackmarket_swipe_refresh)?.isEnabled = true
    // Ends the spinner shown by a pull-to-refresh, since that listener never stops it itself.
    requireView().findViewById<SwipeRefreshLayout>(R.id.blackmarket_swipe_refresh)?.isRefreshing = false

    listOf(
      requireView().findViewById<LinearLayout>(R.id.blackmarket_top_ll),
      requireView().findViewById<BlackmarketPager>(R.id.blackmarket_top_header_pager),
      requireView().findViewById<LinearLayout>(R.id.blackmarket_info_ll)
    ).show()

    requireView().findViewById<ImageView>(R.id.blackmarket_card_iv).setImageResource(R.drawable.blackmarket_unknown_card)

    // Texts, prices and click listeners are set only when the response carries a secret card;
    // without one the sections are shown but their texts and listeners are left untouched.
    data.secretCard?.let { secretCard ->
      val chance = (secretCard.chance * 100).toInt()

      val price = currentPaySystem.minPaymentSumInCurrency ?: 0.0
      // Balance in currency units, capped at the pay system's minimum payment
      var rolledOutPrice = data.user.balance / 100.0
      // Example with a price of 100.0: a balance of 15000 gives 150.0, which is capped to 100.0; a
      // balance of 5000 gives 50.0 and stays.
      if (rolledOutPrice > price) {
        rolledOutPrice = price
      }

      requireView().findViewById<TextView>(R.id.blackmarket_main_title_tv_text)
        ?.setDefaultSpannedText(asFormattedString(R.string.blackmarket_main_title, fullCurrencyStr(secretCard.cost.toInt())))
      requireView().findViewById<TextView>(R.id.blackmarket_info_win_chance_tv)?.setSpannedText {
        foreground(R.color.blackmarket_lucky_label_color)
      }?.apply(asFormattedString(R.string.blackmarket_win_chance_text, "$chance%"))
      requireView().findViewById<TextView>(R.id.blackmarket_info_card_cost_tv)
        ?.setDefaultSpannedText(asFormattedString(R.string.blackmarket_card_cost_text, fullCurrencyStr(secretCard.cost.toInt())))

      val rollButton = requireView().findViewById<Button>(R.id.blackmarket_roll_card_btn)
      // The shown amount is truncated to an Int, so 99.9 appears as 99.
      rollButton?.text = asFormattedString(R.string.blackmarket_roll_card_text, fullCurrencyStr(rolledOutPrice.toInt()))

      requireView().findViewById<BlackmarketPager>(R.id.blackmarket_top_header_pager).setItems(data.winners)

      // Captured per response, so each listener opens the lists from the response that set it.
      val winners = data.winners
      val losers = data.losers

      requireView().findViewById<TextView>(R.id.blackmarket_lucky_tv_label).setOnClickListener {
        showBlackmarketTopFragment(winners, isWinners = true)
      }

      requireView().findViewById<BlackmarketPager>(R.id.blackmarket_top_header_pager).setOnClickListener {
        showBlackmarketTopFragment(winners, isWinners = true)
      }

      requireView().findViewById<TextView>(R.id.blackmarket_unlucky_tv_label).setOnClickListener {
        showBlackmarketTopFragment(losers, isWinners = false)
      }

      // One listener for both the button and the card image; the confirmation text reuses the same
      // capped price and percent shown on screen.
      val rollButtonClickListener = View.OnClickListener {
        val confirmationStr = asFormattedString(
          R.string.blackmarket_roll_card_confirmation,
          fullCurrencyStr(rolledOutPrice.toInt()),
          "$chance%"
        )
        blackmarketTry(text = confirmationStr)
      }

      rollButton?.backgroundTint(asColor(R.color.blackmarket_lucky_label_color))
      rollButton?.setOnClickListener(rollButtonClickListener)
      requireView().findViewById<ImageView>(R.id.blackmarket_card_iv)?.setOnClickListener(rollButtonClickListener)

    }
  }

  /**
   * Shown when the server flags an exception and sends no secret card; the info block is hidden,
   * the button opens the offerwall and tapping the card only shows the title text as a toast.
   */
  private fun setupInsufficientState(data: BlackmarketResponse) {
    rolledData = null
    if (view == null) {
      return
    }
    requireView().findViewById<Guideline>(R.id.guideline_blackmarket_top).setGuidelinePercent(0.4F)
    requireView().findViewById<NestedScrollView>(R.id.blackmarket_sv)?.show()
    requireView().findViewById<ProgressBar>(R.id.blackmarket_progress_bar)?.hide()
    requireView().findViewById<SwipeRefreshLayout>(R.id.blackmarket_swipe_refresh)?.isEnabled = true
    requireView().findViewById<SwipeRefreshLayout>(R.id.blackmarket_swipe_refresh)?.isRefreshing = false

    listOf(
      requireView().findViewById<LinearLayout>(R.id.blackmarket_top_ll),
      requireView().findViewById<BlackmarketPager>(R.id.blackmarket_top_header_pager)
    ).show()

    requireView().findViewById<LinearLayout>(R.id.blackmarket_info_ll).hide()

    requireView().findViewById<ImageView>(R.id.blackmarket_card_iv).setImageResource(R.drawable.blackmarket_insufficiently_card)

    requireView().findViewById<TextView>(R.id.blackmarket_main_title_tv_text)
      ?.setDefaultSpannedText(asFormattedString(R.string.blackmarket_roll_card_insufficiently_main_title, fullCurrencyStr()))

    val rollButton = requireView().findViewById<Button>(R.id.blackmarket_roll_card_btn)
    rollButton?.text = asFormattedString(R.string.blackmarket_roll_card_insufficiently_button_text, fullCurrencyStr())

    requireView().findViewById<BlackmarketPager>(R.id.blackmarket_top_header_pager).setItems(data.winners)

    val winners = data.winners
    val losers = data.losers

    requireView().findViewById<TextView>(R.id.blackmarket_lucky_tv_label).setOnClickListener {
      showBlackmarketTopFragment(winners, isWinners = true)
    }

    requireView().findViewById<BlackmarketPager>(R.id.blackmarket_top_header_pager).setOnClickListener {
      showBlackmarketTopFragment(winners, isWinners = true)
    }

    requireView().findViewById<TextView>(R.id.blackmarket_unlucky_tv_label).setOnClickListener {
      showBlackmarketTopFragment(losers, isWinners = false)
    }

    rollButton?.backgroundTint(asColor(R.color.blackmarket_lucky_label_color))

    val rollButtonClickListener = View.OnClickListener {
      showOfferwallFragment()
    }

    rollButton?.setOnClickListener(rollButtonClickListener)
    requireView().findViewById<ImageView>(R.id.blackmarket_card_iv)?.setOnClickListener {
      val toastStr = asFormattedString(R.string.blackmarket_roll_card_insufficiently_main_title, fullCurrencyStr()).defaultSpannedText()
      toast(toastStr)
    }
  }

  /**
   * rolledData is stored before the view check, so a result that arrives while the view is gone is
   * still drawn by the next initUI.
   */
  private fun setupCardRolledState(data: CardRolledStateData) {
    this.rolledData = data
    if (view == null) {
      return
    }

    // A lower guideline than the other states (0.2 versus 0.4), with the top lists and info block
    // hidden to leave room for the result card.
    requireView().findViewById<Guideline>(R.id.guideline_blackmarket_top).setGuidelinePercent(0.2F)
    requireView().findViewById<NestedScrollView>(R.id.blackmarket_sv)?.show()
    requireView().findViewById<ProgressBar>(R.id.blackmarket_progress_bar)?.hide()
    requireView().findViewById<SwipeRefreshLayout>(R.id.blackmarket_swipe_refresh)?.isEnabled = true
    requireView().findViewById<SwipeRefreshLayout>(R.id.blackmarket_swipe_refresh)?.isRefreshing = false

    listOf(
      requireView().findViewById<LinearLayout>(R.id.blackmarket_top_ll),
      requireView().findViewById<BlackmarketPager>(R.id.blackmarket_top_header_pager),
      requireView().findViewById<LinearLayout>(R.id.blackmarket_info_ll)
    ).hide()

    requireView().findViewById<ImageView>(R.id.blackmarket_card_iv).setImageResource(data.imageResource)

    requireView().findViewById<TextView>(R.id.blackmarket_main_title_tv_text)?.text = data.title

    requireView().findViewById<Button>(R.id.blackmarket_roll_card_btn)?.text = data.buttonText

    val rollButton = requireView().findViewById<Button>(R.id.blackmarket_roll_card_btn)
    rollButton?.backgroundTint(asColor(R.color.highlightMainColor))
    // The listener comes from takeStateData: a win opens the payment screen and a loss refetches
    // info, which returns to the ready or insufficient state.
    rollButton?.setOnClickListener(data.clickListener)
    requireView().findViewById<ImageView>(R.id.blackmarket_card_iv)?.setOnClickListener(data.clickListener)
  }

  /**
   * Replaces the shared container in the parent manager and adds the swap to the back stack, so
   * Back returns to this screen.
   */
  fun showBlackmarketTopFragment(top: List<BlackmarketTopItem>, isWinners: Boolean) {
    val fm = parentFragmentManager
    val fragment = BlackmarketTopFragment.create(top, isWinners)
    val fragmentTransaction = fm.beginTransaction()
    fragmentTransaction.replace(R.id.container, fragment)
    fragmentTransaction.addToBackStack("BLACKMARKET_TOP")
    fragmentTransaction.commit()
  }

  /**
   * Opens EventsFragment in the same container, with the back-stack name "EVENTS".
   */
  fun showPaymentFragment() {
    val fm = parentFragmentManager
    val fragment = EventsFragment()
    val fragmentTransaction = fm.beginTransaction()
    fragmentTransaction.replace(R.id.container, fragment)
    fragmentTransaction.addToBackStack("EVENTS")
    fragmentTransaction.commit()
  }

  /**
   * Once checkError returns false the body is non-null; the insufficient state needs both the
   * exception flag and a missing secret card, and every other body goes to the ready state.
   */
  internal fun onBlackmarketInfoResponse(response: Response<BlackmarketResponse>?) {
    if (response.checkError()) {
      return
    }
    val data = response?.body()
    if (data?.isIxriTecException == true && data.secretCard == null) {
      setupInsufficientState(data)
    } else {
      data?.let { setupInitedState(it) }
    }
  }

  /**
   * takeStateData returns null when the result is neither a win nor a loss, and then the screen is
   * left as it was.
   */
  internal fun onBlackmarketTryResponse(response: Response<BlackmarketResponse>?) {
    if (response.checkError()) {
      return
    }
    val data = response?.body()?.let { it.takeStateData() }
    data?.let { setupCardRolledState(it) }
  }

  /**
   * Holds everything the result state draws, so it can be replayed from rolledData without a
   * request; clickListener captures this fragment.
   */
  data class CardRolledStateData(
    val title: Spannable,
    val imageResource: Int,
    val buttonText: String,
    val clickListener: View.OnClickListener
  )

  /**
   * A draw counts as a win or a loss only when the secret card reports a try result; the provider
   * comparison only chooses the win image, and the win title shows the pay system's title and its
   * minimum payment truncated to an Int, or 0 when that is missing.
   */
  fun BaseResponse.takeStateData(): CardRolledStateData? {
    val response = this as? BlackmarketResponse ?: return null
    val isTry = response.secretCard?.isTryResult() == true
    val isWon = isTry && response.secretCard?.result == BlackmarketTryResult.WON
    val isLost = isTry && response.secretCard?.result == BlackmarketTryResult.LOSE
    val isPs4 = response.paySystem.meta?.provider == "youmoney"

    return if (isWon) {
      CardRolledStateData(
        title = asFormattedString(
          R.string.blackmarket_roll_card_win_main_title,
          response.paySystem.title,
          fullCurrencyStr(response.paySystem.minPaymentSumInCurrency?.toInt() ?: 0)
        ).defaultSpannedText(),
        imageResource = if (isPs4) R.drawable.blackmarket_ps4_card else R.drawable.blackmarket_pc_card,
        buttonText = asString(R.string.blackmarket_roll_card_win_button_text),
        clickListener = View.OnClickListener { showPaymentFragment() }
      )
    } else if (isLost) {
      CardRolledStateData(
        title = asString(R.string.blackmarket_roll_card_lose_main_title).defaultSpannedText(),
        imageResource = R.drawable.blackmarket_lose_card,
        buttonText = asString(R.string.blackmarket_roll_card_lose_button_text),
        clickListener = View.OnClickListener { updateBlackmarketInfo() }
      )
    } else {
      null
    }
  }

  /**
   * Returns true when the response was handled as an error (a null response or null body) and
   * false when a body is present. A message parsed from the error body is shown as a long toast; a
   * null response, an unparsable body or one with no message opens the no-connection dialog, whose
   * retry always refetches info, even after a failed draw request. The error body stream can be
   * read only once, so this is its only reader.
   */
  fun Response<BlackmarketResponse>?.checkError(): Boolean {
    return if (this?.body() == null) {
      val message = this?.errorBody()?.string()?.let { parseErrorBodyAsResponseOrNull(it) }?.exception?.message
      message?.let {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        true
      } ?: run {
        showNoConnectionDialog({ updateBlackmarketInfo() })
        true
      }
    } else {
      false
    }
  }

  companion object {

    /**
     * PAY_SYSTEM is the argument key shared by create() and currentPaySystem.
     */
    const val TAG = "BLACKMARKET"
    private const val PAY_SYSTEM = "PAY_SYSTEM"

    /**
     * The pay system goes into the arguments Bundle as JSON, which outlives the process.
     */
    fun create(paySystem: PaySystemDto): BlackmarketFragment {
      // Serialized with the same gson instance that currentPaySystem uses to decode it, so both
      // sides agree on the JSON shape.
      return BlackmarketFragment().withArgs(PAY_SYSTEM to IxriTecUtil.gson.toJson(paySystem))
    }
  }
}
