/*
 * Shows a grid of offerwall tiles, one per initialized offer provider, and opens a provider's
 * offerwall when its tile is tapped. The fragment drives OfferProviderManager through its own
 * lifecycle and registers itself as the manager's offer callback from onStart until onDestroy.
 * Init, availability and content-ready events, as well as each resume, rerun updateOfferwalls.
 * That method rebuilds every tile from the manager's current provider list, so tile state is
 * derived fresh each time rather than kept. A tap goes through showOfferWall, where
 * OfferProvider.ADJOE first needs confirmation in a dialog.
 */
package com.ixritec.common.gui.fragments

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ixritec.common.R
import com.ixritec.common.config.AppConfig
import com.ixritec.common.config.BString
import com.ixritec.common.config.uifc.UIFlavorConfig
import com.ixritec.common.gui.base.BaseFragment
import com.ixritec.common.gui.util.dialogs.alert
import com.ixritec.common.util.safeGet
import com.ixritec.common.util.startWebviewActivity
import com.ixritec.common.util.toast
import com.ixritec.common.util.helpers.asFormattedString
import com.ixritec.common.util.helpers.asString
import com.ixritec.common.util.helpers.hide
import com.ixritec.common.util.helpers.reportEventMetric
import com.ixritec.common.util.helpers.show
import com.ixritec.common.util.helpers.showIf
import com.unity3d.ads.UnityAds

import me.gld4.offerwalls.common.OfferProvider
import me.gld4.offerwalls.common.OfferProviderManager
import me.gld4.offerwalls.common.base.OfferProviderBaseController
import me.gld4.offerwalls.common.controllers.UnityAdsController
import me.gld4.offerwalls.common.interfaces.UnityAdsListener

import timber.log.Timber

/**
 * Implements both offer callbacks so the manager can report provider init, offerwall availability
 * and content readiness back to this fragment.
 */
class OfferwallsFragment : BaseFragment(R.layout.fragment_offerwall, BString.offersButtonTextString()),
        OfferProviderBaseController.OfferCallback,
        OfferProviderBaseController.ContentReadyListener {
    /**
     * Set in onCreate from OfferProviderManager.getInstance(); every other method reads it after
     * that.
     */
    private lateinit var offerManager: OfferProviderManager

    /**
     * Snapshot of the manager's inited providers, replaced on each updateOfferwalls; its order
     * decides which tile slot each provider fills.
     */
    private var providers = listOf<OfferProviderBaseController>()

    /**
     * Stays null until initUI runs; showUnityVideo and onDestroy depend on it.
     */
    private var unityAdsController: UnityAdsController? = null

    override fun initUI(view: View, savedInstanceState: Bundle?) {
        // The cast throws if the manager returns no controller, or one of another type, for
        // OfferProvider.UNITYADS.
        unityAdsController = offerManager.getProviderController(OfferProvider.UNITYADS) as UnityAdsController
        unityAdsController?.addExternalListener(unityAdsListener)
        updateOfferwalls()
        // The rebuild runs synchronously, so the refresh spinner is cleared right after it.
        requireView().findViewById<SwipeRefreshLayout?>(R.id.offerwall_swipe_refresh)?.setOnRefreshListener {
            updateOfferwalls()
            requireView().findViewById<SwipeRefreshLayout?>(R.id.offerwall_swipe_refresh)?.isRefreshing = false
        }
    }

    private fun updateOfferwalls() {
        // Copied into a new list so later changes inside the manager do not alter the list the
        // tile loop indexes.
        providers = ArrayList(offerManager.getInitedOfferProviders())
        // With no providers yet, only the progress bar shows; the title, grid and hint appear once
        // at least one provider is inited.
        requireView().findViewById<ProgressBar?>(R.id.progress_bar)?.showIf(providers.isEmpty())
        requireView().findViewById<TextView?>(R.id.offerwall_title_tv)?.showIf(providers.isNotEmpty())
        requireView().findViewById<ConstraintLayout?>(R.id.offerwall_main_content_cl)?.showIf(providers.isNotEmpty())
        requireView().findViewById<TextView?>(R.id.offerwall_hint_tv)?.showIf(providers.isNotEmpty() && !AppConfig.offerwallTipVideoId.isNullOrBlank())
        requireView().findViewById<TextView?>(R.id.offerwall_hint_tv)?.setOnClickListener {
            val offerwallTipVideoId = AppConfig.offerwallTipVideoId
            // The id is read again at tap time, so a blank id makes the tap do nothing.
            if (!offerwallTipVideoId.isNullOrBlank()) {
                startWebviewActivity(R.string.main_youtube_video_url_mask.asFormattedString(offerwallTipVideoId))
            }
        }

        // Per task slot: container, title, icon, progress bar
        val tasks = listOf<List<View>>(
                listOf(
                        requireView().findViewById(R.id.first_task_cl),
                        requireView().findViewById(R.id.first_task_title_tv),
                        requireView().findViewById(R.id.first_task_icon_iv),
                        requireView().findViewById(R.id.first_task_pb)),
                listOf(
                        requireView().findViewById(R.id.second_task_cl),
                        requireView().findViewById(R.id.second_task_title_tv),
                        requireView().findViewById(R.id.second_task_icon_iv),
                        requireView().findViewById(R.id.second_task_pb)),
                listOf(
                        requireView().findViewById(R.id.third_task_cl),
                        requireView().findViewById(R.id.third_task_title_tv),
                        requireView().findViewById(R.id.third_task_icon_iv),
                        requireView().findViewById(R.id.third_task_pb)),
                listOf(
                        requireView().findViewById(R.id.fourth_task_cl),
                        requireView().findViewById(R.id.fourth_task_title_tv),
                        requireView().findViewById(R.id.fourth_task_icon_iv),
                        requireView().findViewById(R.id.fourth_task_pb)),
                listOf(
                        requireView().findViewById(R.id.fifth_task_cl),
                        requireView().findViewById(R.id.fifth_task_title_tv),
                        requireView().findViewById(R.id.fifth_task_icon_iv),
                        requireView().findViewById(R.id.fifth_task_pb)),
                listOf(
                        requireView().findViewById(R.id.sixth_task_cl),
                        requireView().findViewById(R.id.sixth_task_title_tv),
                        requireView().findViewById(R.id.sixth_task_icon_iv),
                        requireView().findViewById(R.id.sixth_task_pb)),
                listOf(
                        requireView().findViewById(R.id.seventh_task_cl),
                        requireView().findViewById(R.id.seventh_task_title_tv),
                        requireView().findViewById(R.id.seventh_task_icon_iv),
                        requireView().findViewById(R.id.seventh_task_pb)),
                listOf(
                        requireView().findViewById(R.id.eleventh_task_cl),
                        requireView().findViewById(R.id.eleventh_task_title_tv),
                        requireView().findViewById(R.id.eleventh_task_icon_iv),
                        requireView().findViewById(R.id.eleventh_task_pb)))
        // Counts only providers with a tile mapping, so unmapped providers cannot push the layout
        // to four rows. Example: seven mapped providers give 7 > 6, so the guidelines split the
        // height at 25, 50 and 75 percent; six give thirds, with the third guideline at the bottom
        // edge.
        val validProviders = providers.count{OFFERWALL_CONTENT_MAP[it.offerwallKind] != null}
        // Four rows when more than six offerwalls are known, three otherwise
        if (validProviders > 6) {
            requireView().findViewById<Guideline?>(R.id.guideline_first_hor_center)?.setGuidelinePercent(0.25f)
            requireView().findViewById<Guideline?>(R.id.guideline_second_hor_center)?.setGuidelinePercent(0.5f)
            requireView().findViewById<Guideline?>(R.id.guideline_third_hor_center)?.setGuidelinePercent(0.75f)
        } else {
            requireView().findViewById<Guideline?>(R.id.guideline_first_hor_center)?.setGuidelinePercent(0.33f)
            requireView().findViewById<Guideline?>(R.id.guideline_second_hor_center)?.setGuidelinePercent(0.66f)
            requireView().findViewById<Guideline?>(R.id.guideline_third_hor_center)?.setGuidelinePercent(1.0f)
        }

        // Slot i shows providers[i] directly, not the i-th mapped provider. Example: providers
        // [AYET, an unmapped kind, ADGATE] fill slot 0, leave slot 1 hidden and fill slot 2.
        // Providers past the eighth slot get no tile.
        for (i in tasks.indices) {
            val offersProvider = providers.safeGet(i)
            if (offersProvider == null || OFFERWALL_CONTENT_MAP[offersProvider.offerwallKind] == null || !offersProvider.isOfferwallSupported) {
                // Unused slots are hidden and reset, clearing the listener, title and icon,
                // because the same views are reused on every refresh.
                tasks[i][0].hide()
                tasks[i][0].setOnClickListener(null)
                tasks[i][0].isEnabled = true
                (tasks[i][1] as? TextView)?.text = ""
                (tasks[i][2] as? ImageView)?.setImageResource(0)
                tasks[i][3].show()
            } else {
                val titleAndIcon = OFFERWALL_CONTENT_MAP[offersProvider.offerwallKind]
                if (titleAndIcon != null && tasks.size > i) {
                    tasks[i][0].show()
                    // A tile is enabled only while its offerwall is available; the click listener
                    // checks availability again at tap time and shows a loading-error toast when
                    // it is not.
                    tasks[i][0].isEnabled = offersProvider.isOfferwallAvailable
                    tasks[i][0].invalidate()
                    tasks[i][0].setOnClickListener {
                        if (offersProvider.isOfferwallAvailable) {
                            showOfferWall(offersProvider)
                        } else {
                            Toast.makeText(context, R.string.offers_loading_error, Toast.LENGTH_LONG).show()
                        }
                    }
                    (tasks[i][1] as? TextView)?.text = titleAndIcon.first.asString()
                    (tasks[i][2] as? ImageView)?.setImageResource(titleAndIcon.second)
                    // The slot spinner shows while the offerwall is not yet available, but never
                    // in landscape orientation.
                    tasks[i][3].showIf(!offersProvider.isOfferwallAvailable && resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE)
                }
            }
        }
    }

    /**
     * force skips the OfferProvider.ADJOE confirmation and is set only by that dialog's positive
     * button.
     */
    internal fun showOfferWall(offersProvider: OfferProviderBaseController, force: Boolean = false) {
        if (!force && !checkAdjoeWarning(offersProvider)) {
            return
        }
        // When the provider gives no intent, the controller's own showOfferWall is used instead.
        val offerwallIntent = offersProvider.getOfferWallIntent(activity)
        if (offersProvider.isInitialized) {
            if (offerwallIntent != null) {
                context?.startActivity(offerwallIntent)
            } else {
                val lifecycle = ProcessLifecycleOwner.get().lifecycle
                // The in-provider offerwall opens only while the app process is at least STARTED;
                // otherwise nothing opens, but the success metric is still reported.
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    offersProvider.showOfferWall(requireActivity())
                }
            }
            reportEventMetric("show_offers_${offersProvider.name}")
        } else {
            // Uninitialized providers report an error metric, such as show_offers_<name>_error,
            // and show a not-ready toast instead.
            reportEventMetric("show_offers_${offersProvider.name}_error")
            context?.let { context -> toast(context, R.string.main_event_offers_not_ready_message) }
        }
    }

    /**
     * Returns true when the caller may go on. For OfferProvider.ADJOE with a configured
     * multiplier, it shows the warning dialog and returns false, which leaves the launch to the
     * dialog's Play button. A null multiplier skips the dialog.
     */
    private fun checkAdjoeWarning(offersProvider: OfferProviderBaseController): Boolean {
        val adjoeMultiplier = AppConfig.adjoeMultiplier
        if (offersProvider.offerwallKind == OfferProvider.ADJOE && adjoeMultiplier != null) {
            alert(R.style.DialogStyle) {
                setTitle(R.string.adjoe_warning_title.asString())
                setMessage(BString.adjoeWarningText(adjoeMultiplier))
                positiveButton(R.string.play.asString()) {
                    showOfferWall(offersProvider, force = true)
                }
            }.show()
            return false
        }
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // getInstance() must already return a manager here; a null result throws.
        offerManager = OfferProviderManager.getInstance()!!
        super.onCreate(savedInstanceState)
        // Adds the offerwall flavor configs to the base class's uifcs once base creation has run.
        uifcs.addAll(UIFlavorConfig.offerwallsUifc)
    }

    override fun onStart() {
        super.onStart()
        // Registers this fragment for provider callbacks; the matching setOfferCallback(null,
        // true) is in onDestroy.
        offerManager.setOfferCallback(this, true)
        offerManager.onStart(requireActivity())
    }

    override fun onResume() {
        super.onResume()
        // After the resume is forwarded, the tiles are rebuilt and any idle offerwall is asked to
        // load.
        offerManager.onResume(requireActivity())
        offerManager.dismissContentShowingTJ()
        updateOfferwalls()
        prepareUnusedOfferwalls()
    }

    override fun onStop() {
        // Manager stop and pause run before the super call, while start and resume are forwarded
        // after it.
        offerManager.onStop(requireActivity())
        super.onStop()
    }

    override fun onPause() {
        offerManager.onPause(requireActivity())
        super.onPause()
    }

    override fun onDestroy() {
        // The external listener is removed only when the controller is not disabled.
        unityAdsController?.let { controller ->
            if (!controller.disabled) {
                controller.removeExternalListener()
            }
        }
        // Unregisters the callback set in onStart before the manager itself is destroyed.
        offerManager.setOfferCallback(null, true)
        offerManager.onDestroy()
        super.onDestroy()
    }

    private fun prepareUnusedOfferwalls() {
        // Iterates a copy of the inited list. It prepares only providers that are initialized, not
        // already loading and not yet available, so a load in progress is not started twice.
        for (offerProviderBaseController in ArrayList(offerManager.getInitedOfferProviders())) {
            if (offerProviderBaseController.isInitialized && !offerProviderBaseController.isOfferwallLoading && !offerProviderBaseController.isOfferwallAvailable) {
                offerProviderBaseController.prepareOfferwall(requireActivity())
            }
        }
    }

    private fun onUnityAdsFinish() {}


    /**
     * Created with the fragment and registered in initUI. Only a successful finish is handled
     * here; ready, error and start fall through to the interface defaults.
     */
    private val unityAdsListener: UnityAdsListener = object : UnityAdsListener {
        override fun onUnityAdsReady(s: String) {
            super.onUnityAdsReady(s)
        }

        override fun onUnityAdsSuccessfullyFinish() {
            onUnityAdsFinish()
        }

        override fun onUnityAdsError(unityAdsError: UnityAds.UnityAdsError, s: String) {
            super.onUnityAdsError(unityAdsError, s)
        }

        override fun onUnityAdsStart(s: String) {
            super.onUnityAdsStart(s)
        }
    }

    fun showUnityVideo() {
        // Requires initUI to have set the controller; any earlier call throws.
        unityAdsController!!.showVideo(requireActivity())
    }

    /**
     * On success the provider starts loading both its offerwall and its video. The tiles are
     * rebuilt through doOnUi either way, so a failed provider's slot also reflects its state.
     */
    override fun onInitDone(opc: OfferProviderBaseController, success: Boolean) {
        Timber.d("initialization one of provider(${opc.prettyName}) done with success=$success")
        if (success) {
            Timber.d("provider(${opc.prettyName}) starts preparing")
            opc.prepareOfferwall(requireActivity())
            opc.prepareVideo(requireActivity())
        }
        doOnUi { updateOfferwalls() }
    }

    override fun onOfferwallAvailable(opc: OfferProviderBaseController, available: Boolean) {
        Timber.d("provider(${opc.prettyName}) has available offerwall")
        doOnUi { updateOfferwalls() }
    }

    override fun onContentReady(opc: OfferProviderBaseController) {
        Timber.d("provider(${opc.prettyName}) send onContentReady")
        doOnUi { updateOfferwalls() }
    }

    /**
     * Video availability does not affect the tiles, so nothing is refreshed here.
     */
    override fun onVideoAvailable(opc: OfferProviderBaseController, available: Boolean) {

    }

    /**
     * Providers missing from OFFERWALL_CONTENT_MAP never get a tile; POLLFISH and ADGEM share the
     * same title and icon.
     */
    companion object {
        // Title string and icon drawable for each offerwall provider
        private val OFFERWALL_CONTENT_MAP: Map<OfferProvider, Pair<Int, Int>> = mapOf(
                OfferProvider.AYET to Pair(R.string.magic_tasks, R.drawable.onb_ic_magical_task),
                OfferProvider.ADGATE to Pair(R.string.royal_tasks, R.drawable.onb_ic_royal_task),
                OfferProvider.POLLFISH to Pair(R.string.more_tasks, R.drawable.onb_ic_platinum_task),
                OfferProvider.TAPJOY to Pair(R.string.diamond_tasks, R.drawable.onb_ic_diamond_task),
                OfferProvider.TAPRESEARCH to Pair(R.string.special_tasks, R.drawable.onb_ic_bronze_task),
                OfferProvider.FYBER to Pair(R.string.silver_tasks, R.drawable.onb_ic_silver_task),
                OfferProvider.ADGEM to Pair(R.string.more_tasks, R.drawable.onb_ic_platinum_task),
                OfferProvider.CYTATRO to Pair(R.string.pearl_tasks, R.drawable.onb_ic_pearl_task),
                OfferProvider.ADJOE to Pair(R.string.emerald_tasks, R.drawable.onb_ic_emerald_task)
        )

        /**
         * Builds the fragment through its public no-argument constructor by reflection.
         */
        fun create(): OfferwallsFragment = OfferwallsFragment::class.java.getConstructor().newInstance()
        const val TAG = "OFFERWALLS"
    }
}
