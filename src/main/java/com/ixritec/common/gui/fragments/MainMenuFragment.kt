/*
 * Runs the main menu screen. initUI wires the balance panel, the menu items and the drawer items;
 * every menu item except the blackmarket opens FragmentActivity with a bundle. It then draws the
 * stored profile and adds the stream player. Each onResume first completes a tracked promo, then
 * fetches the profile. onProfileResponse stores the profile, updates offers, events and the
 * widget, redraws everything and shows pending messages. The blackmarket lives in a child fragment
 * container whose visibility follows the child back stack.
 */
package com.ixritec.common.gui.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import com.ixritec.common.R
import com.ixritec.common.config.AppConfig
import com.ixritec.common.config.BString
import com.ixritec.common.config.uifc.UIFlavorConfig
import com.ixritec.common.gui.activities.FragmentActivity
import com.ixritec.common.gui.activities.MainActivity
import com.ixritec.common.gui.activities.PromoActivity
import com.ixritec.common.gui.base.BaseOfferFragment
import com.ixritec.common.gui.util.MenuItem
import com.ixritec.common.gui.util.dialogs.alert
import com.ixritec.common.gui.util.dialogs.showAttentionEventDialog
import com.ixritec.common.gui.util.dialogs.showResponseErrorDialog
import com.ixritec.common.gui.widget.updateWidget
import com.ixritec.common.network.Network
import com.ixritec.common.network.models.OfferData
import com.ixritec.common.network.models.profile.PaySystemDto
import com.ixritec.common.network.models.profile.UserResponseDto
import com.ixritec.common.util.IxriTecUtil
import com.ixritec.common.util.helpers.asString
import com.ixritec.common.util.helpers.showIf
import com.ixritec.common.util.models.UserProfile
import com.ixritec.common.util.preferences.Preferences
import com.ixritec.common.util.preferences.UserPreferences
import com.ixritec.common.util.safeStartActivity
import com.ixritec.common.util.shortCurrencyTextStr
import com.ixritec.common.util.toast
import kotlin.math.ceil
import kotlin.math.floor
import retrofit2.Response

/**
 * The main screen (nav_main_menu): balance, the menu of screens opened in FragmentActivity by tag,
 * offerwalls, the stream player and the blackmarket. The profile is reloaded on every resume.
 */
class MainMenuFragment : BaseOfferFragment(R.layout.fragment_main_menu, R.string.app_name.asString()) {

    /**
     * Loaded from settings in initUI, then replaced by each successful profile response.
     * drawProfile and showProfileMessages read it.
     */
    private lateinit var userProfile: UserProfile

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        uifcs.addAll(UIFlavorConfig.mainUifc)
        // The blackmarket is hosted in this fragment's own container, shown while it is open.
        childFragmentManager.addOnBackStackChangedListener {
            // Runs after every child back-stack change. The container is shown only while an entry
            // exists. Once the last entry is popped, this screen's action-bar setup, which hides
            // the bar, is applied again.
            val opened = childFragmentManager.backStackEntryCount > 0
            view?.findViewById<View>(R.id.container)?.showIf(opened)
            if (!opened) (activity as? AppCompatActivity)?.supportActionBar?.let { configureActionBar(it) }
        }
    }

    override fun configureActionBar(actionBar: ActionBar) {
        // The menu has its own top panel with the drawer button.
        actionBar.hide()
    }

    override fun initUI(view: View, savedInstanceState: Bundle?) {
        super.initUI(view, savedInstanceState)
        userProfile = UserProfile.loadFromSettings()

        // After recreation the child back stack may still hold the blackmarket, so the container
        // is shown to match it.
        view.findViewById<View>(R.id.container).showIf(childFragmentManager.backStackEntryCount > 0)
        view.findViewById<View>(R.id.drawer_btn).setOnClickListener { (activity as? MainActivity)?.openDrawer() }
        view.findViewById<Button>(R.id.nav_offers).apply {
            text = BString.offersButtonTextString()
            setOnClickListener { showOfferwallFragment() }
        }
        view.findViewById<View>(R.id.video_btn).setOnClickListener {
            // When no video is available, the button only shows an error toast.
            if (unityAdsAvailable) showUnityVideo() else toast(R.string.offers_loading_error)
        }

        // Maps each menu view id to its caption. The loop below gives every item its caption,
        // flavour styling and click handling in the same way.
        val captions = mapOf(
            R.id.nav_account to R.string.main_menu_account_title.asString(),
            R.id.nav_payouts to R.string.main_menu_payouts_title.asString(),
            R.id.nav_chest to R.string.main_menu_chest_title.asString(),
            R.id.nav_invite to BString.menuInviteLabelString(),
            R.id.nav_enter_code to R.string.main_menu_enter_code_title.asString(),
            R.id.nav_cashback to R.string.main_menu_cashback_title.asString(),
            R.id.nav_cybersport to R.string.main_menu_cybersport_title.asString(),
            R.id.nav_blackmarket to R.string.menu_blackmarket_label.asString(),
            R.id.nav_support to R.string.main_menu_help_title.asString()
        )
        captions.forEach { (id, caption) ->
            val item = view.findViewById<MenuItem>(id)
            item.setCaption(caption)
            UIFlavorConfig.mainItemUifc.forEach { it.applyFlavorUiConfig(requireActivity(), item, savedInstanceState) }
            item.setOnClickListener {
                // The blackmarket needs the pay system object, so it is not opened by tag.
                if (id == R.id.nav_blackmarket) AppConfig.selectedPaySystem?.let { showBlackmarket(it) }
                else openScreen(navBundle(id))
            }
        }

        (activity as? MainActivity)?.run {
            // The drawer items open the same screens as the menu. openFromDrawer also closes the
            // drawer and reports the click as handled.
            getCashbackMenuItem().setOnMenuItemClickListener { openFromDrawer(navBundle(R.id.nav_cashback)) }
            getPrivacyMenuItem().setOnMenuItemClickListener { openFromDrawer(tagBundle("PRIVACY")) }
            getUserAgreementMenuItem().setOnMenuItemClickListener { openFromDrawer(tagBundle("USER_AGREEMENT")) }
        }

        // The stored profile is drawn at once; the next profile response replaces it with fresh
        // data.
        drawProfile()
        setupStreamPlayer()

        // MainActivity passes the screen to open (CHEST, EVENTS, CASHBACK) once, on first creation.
        if (savedInstanceState == null) {
            arguments?.getString("to_screen")?.let {
                // Removing the argument keeps a later view creation without saved state from
                // opening the screen again.
                arguments?.remove("to_screen")
                openScreen(tagBundle(it))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        trySendRequest {
            // The tracked promo is completed first, off the UI thread, so the profile is requested
            // only after that call.
            doAsyncAndThenUi({ completeTrackedPromo(); Network.getProfile(false, null) }) { onProfileResponse(it) }
        }
    }

    private fun onProfileResponse(response: Response<UserResponseDto>?) {
        val body = response?.body()
        // A missing response, an unsuccessful code, an empty body or a body carrying an exception
        // all show the error dialog and leave the screen as it was drawn.
        if (response == null || !response.isSuccessful || body == null || body.exception != null) {
            showResponseErrorDialog(response)
            return
        }
        // A null result from the helper stops the update and leaves the earlier profile on screen.
        userProfile = IxriTecUtil.onUserProfileResponse(response, userProfile) ?: return
        IxriTecUtil.saveHasFreeLotteryAttempt(body.hasFreeLotteryAttempt)
        IxriTecUtil.updateOfferManagerFromUserResponse(activity, offerManager, body, this)
        IxriTecUtil.processEvents(activity, userProfile)
        // The widget, the panels and the messages are updated after userProfile is replaced,
        // because drawProfile and showProfileMessages read it.
        updateWidget()
        drawProfile()
        drawPromo(body.promo)
        setupStreamPlayer()
        showProfileMessages()
    }

    /**
     * The profile's promo offer opens PromoActivity, which stores the tracking id of an offer the
     * user starts; it is completed when the user comes back here.
     */
    private fun drawPromo(promo: OfferData?) {
        requireView().findViewById<MenuItem>(R.id.nav_promo).apply {
            // Visibility is set before the null check, so a profile without a promo hides the
            // item. The caption and the click target are replaced on each response.
            showIf(promo != null)
            promo ?: return
            setCaption(promo.title)
            setSubCaption(promo.paymentText)
            setOnClickListener { startActivity(PromoActivity.getPromoOfferIntent(context, promo)) }
        }
    }

    private suspend fun completeTrackedPromo() {
        // -1 means there is no tracked offer, including when nothing is stored. The id is cleared
        // before the request, so each stored id is sent at most once, whatever the call returns.
        val trackingId = UserPreferences.promoOfferTrackingId.getInt() ?: -1
        if (trackingId == -1) return
        UserPreferences.promoOfferTrackingId.putInt(-1)
        Network.completeTrackedPromo(trackingId)
    }

    private fun drawProfile() {
        val view = requireView()
        // balanceStr is shown as already formatted, with the short currency sign appended.
        view.findViewById<TextView>(R.id.balance_tv).text = "${userProfile.balanceStr} ${shortCurrencyTextStr()}"
        // Progress toward the minimum payout, both in currency units (balance is in hundredths).
        val minSum = userProfile.minSumStr?.toDoubleOrNull()
        // Example: a balance of 1250 and a minimum of "19.5" give max ceil(19.5) = 20 and progress
        // floor(12.5) = 12. When either value is missing, the bar keeps its old values.
        val balance = userProfile.balance?.div(100.0)
        if (minSum != null && balance != null) {
            view.findViewById<ProgressBar>(R.id.progressBar).apply {
                max = ceil(minSum).toInt()
                progress = floor(balance).toInt()
            }
        }
        view.findViewById<MenuItem>(R.id.nav_account).setSubCaption(BString.withdrawnTextString(userProfile))
        view.findViewById<MenuItem>(R.id.nav_invite).setSubCaption(BString.referralTextString(userProfile))
        // The chest is shown only while the lottery is enabled, and is marked active while a free
        // attempt is stored.
        view.findViewById<MenuItem>(R.id.nav_chest).apply {
            showIf(Preferences.lotteryEnabled.getBoolean())
            setActive(Preferences.hasFreeLotteryAttempt.getBoolean())
        }
        view.findViewById<View>(R.id.nav_cashback).showIf(AppConfig.supportCashback)
        view.findViewById<View>(R.id.nav_cybersport).showIf(AppConfig.supportCybersport)
        // The blackmarket also needs a selected pay system, the same condition its click handler
        // checks.
        view.findViewById<View>(R.id.nav_blackmarket).showIf(AppConfig.supportBlackmarket && AppConfig.selectedPaySystem != null)
        view.findViewById<View>(R.id.video_btn).showIf(AppConfig.hasAdButton)
        (activity as? MainActivity)?.getCashbackMenuItem()?.isVisible = AppConfig.supportCashback
    }

    /**
     * Adds the player once a stream is configured; the player fragment is retained, so after
     * recreation it is found by its tag.
     */
    private fun setupStreamPlayer() {
        // Called from initUI and from each profile response. commitNow makes the player findable
        // by its tag at once, so a later call sees it and adds no second player.
        if (AppConfig.streamType == null || childFragmentManager.findFragmentByTag(StreamPlayerFragment.TAG) != null) return
        childFragmentManager.beginTransaction()
            .replace(R.id.playerContainer, StreamPlayerFragment(), StreamPlayerFragment.TAG)
            .commitNow()
    }

    /**
     * Maintenance and info messages are shown once per process, an info message also once per id;
     * the update offer until it is dismissed.
     */
    private fun showProfileMessages() {
        // The viewed flag is set before the dialog shows, so a response that arrives while the
        // dialog is open does not show it again.
        IxriTecUtil.maintenanceMessage?.takeIf { !IxriTecUtil.isMaintenanceMessageViewed }?.let {
            IxriTecUtil.isMaintenanceMessageViewed = true
            showAttentionEventDialog(it)
        }
        IxriTecUtil.infoMessage
            ?.takeIf { !IxriTecUtil.isInfoMessageViewed && it.id != UserPreferences.lastWatchedWarningMessageId.getString() }
            ?.let { info ->
                IxriTecUtil.isInfoMessageViewed = true
                // The id is stored before the dialog shows, so a message once seen is skipped for
                // good, even in a later process.
                UserPreferences.lastWatchedWarningMessageId.putString(info.id)
                alert {
                    message = info.text ?: ""
                    // A link button appears only when the message has a URL. Its caption falls
                    // back to the ok string.
                    info.url?.let { url ->
                        positiveButton(info.button ?: R.string.ok.asString()) { openUrl(url) }
                    }
                    cancelButton {}
                }.show()
            }
        if (userProfile.needUpdate) {
            alert {
                messageResource = R.string.main_update_message
                positiveButton(R.string.main_update_button) {
                    // A blank stored update URL falls back to the store link from AppConfig.
                    openUrl(Preferences.updateUrl.getString().takeUnless { it.isNullOrBlank() } ?: AppConfig.googlePlayUri)
                }
                cancelButton { Preferences.updateDismissed.putBoolean(true) }
            }.show()
        }
    }

    private fun openUrl(url: String) {
        // Opens the URL in whatever app handles ACTION_VIEW for it.
        requireActivity().safeStartActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    private fun showBlackmarket(paySystem: PaySystemDto) {
        // Added to the child back stack, so Back pops it and the listener in onCreate hides the
        // container again.
        childFragmentManager.beginTransaction()
            .replace(R.id.container, BlackmarketFragment.create(paySystem))
            .addToBackStack(BlackmarketFragment.TAG)
            .commit()
    }

    /**
     * Puts the screen tag under the key TAG, the form that openScreen hands to FragmentActivity.
     */
    private fun tagBundle(tag: String) = Bundle().apply { putString("TAG", tag) }

    private fun openScreen(extras: Bundle) {
        startActivity(Intent(requireContext(), FragmentActivity::class.java).putExtras(extras))
    }

    private fun openFromDrawer(extras: Bundle): Boolean {
        // Returns true so the drawer menu treats the click as handled.
        openScreen(extras)
        (activity as? MainActivity)?.closeDrawer()
        return true
    }
}
