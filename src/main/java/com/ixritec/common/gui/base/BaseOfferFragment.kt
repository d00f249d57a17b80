/*
 * Base fragment that ties an offer provider manager to the fragment lifecycle and shows
 * offerwalls. onCreate fetches the shared manager, and initUI needs it, so that order must hold.
 * onStart registers this fragment as the offer callback, and each lifecycle step is then passed on
 * to the manager. A provider that reports a successful init is asked to prepare its offerwall and
 * video. Later availability and content callbacks rebuild the offerwalls component from the
 * manager's initialised providers. Unity Ads completion reaches subclasses through
 * onUnityAdsFinish.
 */
package com.ixritec.common.gui.base

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.navigation.fragment.findNavController
import com.ixritec.common.R
import com.ixritec.common.config.BString
import com.ixritec.common.gui.activities.SupportActivity
import com.ixritec.common.gui.components.OfferwallsComponent
import com.ixritec.common.gui.fragments.OfferwallsFragment
import com.ixritec.common.gui.util.dialogs.alert
import com.ixritec.common.gui.util.dialogs.checkedShowNoConnectionDialog
import com.ixritec.common.network.models.withdrawal.NotReadyReasonDto
import com.ixritec.common.util.helpers.reportEventMetric
import com.unity3d.ads.UnityAds
import me.gld4.offerwalls.common.OfferProvider
import me.gld4.offerwalls.common.OfferProviderManager
import me.gld4.offerwalls.common.base.OfferProviderBaseController
import me.gld4.offerwalls.common.controllers.UnityAdsController
import me.gld4.offerwalls.common.interfaces.UnityAdsListener
import timber.log.Timber

abstract class BaseOfferFragment protected constructor(@LayoutRes layoutId: Int, titleText: String) : BaseFragment(layoutId, titleText), OfferProviderBaseController.OfferCallback, OfferProviderBaseController.ContentReadyListener {
    protected lateinit var offerManager: OfferProviderManager
    protected var unityAdsController: UnityAdsController? = null

    /**
     * True only when a controller exists, is not disabled and reports a video ready.
     */
    protected val unityAdsAvailable: Boolean
        get() = !(unityAdsController == null || unityAdsController!!.disabled || !unityAdsController!!.isVideoAvailable)

    /**
     * Only a successful finish is passed on to onUnityAdsFinish; ready, start and error fall back
     * to the interface's default bodies.
     */
    private val unityAdsListener = object : UnityAdsListener {
        override fun onUnityAdsReady(s: String) {
            super.onUnityAdsReady(s)
        }

        override fun onUnityAdsStart(s: String) {
            super.onUnityAdsStart(s)
        }

        override fun onUnityAdsSuccessfullyFinish() {
            this@BaseOfferFragment.onUnityAdsFinish()
        }

        override fun onUnityAdsError(unityAdsError: UnityAds.UnityAdsError, s: String) {
            super.onUnityAdsError(unityAdsError, s)
        }
    }

    private val offerwallsComponent = OfferwallsComponent()

    @CallSuper
    override fun initUI(view: View, savedInstanceState: Bundle?) {

        // This relies on offerManager having been set in onCreate, which runs before the view is
        // created.
        unityAdsController = offerManager.getProviderController(OfferProvider.UNITYADS) as UnityAdsController
        // A view created again for the same fragment finds its listener and component in place.
        if (unityAdsController != null && offerwallsComponent !in components) {
            unityAdsController!!.addExternalListener(unityAdsListener)
        }

        // The membership check stops a recreated view from adding the same component twice.
        if (offerwallsComponent !in components) components.add(offerwallsComponent)
    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the manager singleton has not been created yet.
        offerManager = OfferProviderManager.getInstance()!!
    }

    @CallSuper
    override fun onStart() {
        super.onStart()
        // The callback is registered before the providers start, so their init callbacks reach
        // this fragment.
        offerManager.setOfferCallback(this, true)
        offerManager.onStart(requireActivity())
    }

    @CallSuper
    override fun onResume() {
        super.onResume()
        offerManager.onResume(requireActivity())
        offerManager.dismissContentShowingTJ()
    }

    @CallSuper
    override fun onStop() {
        // Stop and pause reach the manager before super, the reverse of start and resume, which
        // run after super.
        offerManager.onStop(requireActivity())
        super.onStop()
    }

    @CallSuper
    override fun onPause() {
        offerManager.onPause(requireActivity())
        super.onPause()
    }

    @CallSuper
    override fun onDestroy() {
        // The listener is removed only when the controller is not disabled. The callback is
        // cleared before the manager is destroyed, so no callback reaches this fragment
        // afterwards.
        if (unityAdsController != null && !unityAdsController!!.disabled) {
            unityAdsController!!.removeExternalListener()
        }
        offerManager.setOfferCallback(null, true)
        offerManager.onDestroy()
        super.onDestroy()
    }

    /**
     * Empty by default; subclasses override it to react to a finished video.
     */
    open fun onUnityAdsFinish() {}
    /**
     * Throws NullPointerException when no controller was found, so callers should check
     * unityAdsAvailable first.
     */
    fun showUnityVideo() {
        unityAdsController!!.showVideo(requireActivity())
    }

    override fun onInitDone(opc: OfferProviderBaseController, success: Boolean) {
        Timber.d("initialization one of provider(${opc.prettyName}) done with success=$success")

        // The isAdded guard matters because requireActivity() throws once the fragment is
        // detached. Any failure while preparing is logged and goes no further, so one provider
        // cannot stop the others.
        if (success && isAdded) {
            try {
                Timber.d("provider(${opc.prettyName}) starts preparing")
                opc.prepareOfferwall(requireActivity())
                opc.prepareVideo(requireActivity())
            } catch (e: Exception) {
                Timber.e(e, "provider(${opc.prettyName}) failed to prepare")
            }
        }
    }

    /**
     * Video availability needs no handling here.
     */
    override fun onVideoAvailable(opc: OfferProviderBaseController, available: Boolean) {}
    /**
     * The flag is not read; the component is rebuilt from whatever providers the manager has
     * initialised at this moment.
     */
    override fun onOfferwallAvailable(opc: OfferProviderBaseController, available: Boolean) {
        Timber.d("provider(${opc.prettyName}) has available offerwall")
        offerwallsComponent.update(offerManager.getInitedOfferProviders())
    }

    override fun onContentReady(opc: OfferProviderBaseController) {
        Timber.d("provider(${opc.prettyName}) send onContentReady")
        offerwallsComponent.update(offerManager.getInitedOfferProviders())
    }

    fun showOfferwallFragment() {
        Timber.d("start showing offerwall fragment")
        reportEventMetric("press_show_offerwalls")
        // A non-null result means the no-connection dialog was shown; its retry action calls this
        // method again.
        if (checkedShowNoConnectionDialog({ showOfferwallFragment() }) != null) {
            Timber.d("cant show offerwall fragment - has no internet")
            return
        }
        // A disabled manager blocks offerwalls. The user sees the fraud-alert withdrawal message,
        // with a button that opens SupportActivity.
        if (offerManager.isDisabled()) {
            Timber.d("cant show offerwall fragment - offer manager is disabled")
            alert {
                titleResource = R.string.main_event_attention_title
                message = with(BString) { NotReadyReasonDto.FRAUD_ALERT.getWithdrawErrorMessageString() }
                negativeButton(R.string.support_send_message) {
                    context?.let {
                        it.startActivity(Intent(context, SupportActivity::class.java))
                    }
                }
            }.show()
            return
        }
        // findNavController throws when no NavController is found, and navigate throws when the
        // destination is unknown. Either case falls back to a manual fragment transaction into
        // R.id.container.
        try {
            findNavController().navigate(R.id.nav_offers)
        } catch (e: Exception) {
            parentFragmentManager.beginTransaction()
                .replace(R.id.container, OfferwallsFragment.create())
                .addToBackStack("OFFERWALLS")
                .commit()
        }
        // Presses that stop at the connection or disabled checks are counted only by the earlier
        // metric.
        reportEventMetric("Show Offerwalls")
    }
}
