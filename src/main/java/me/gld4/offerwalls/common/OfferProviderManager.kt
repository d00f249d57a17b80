/*
 * Keeps one controller per offer provider and drives them as a group through a single, lazily
 * created, shared instance. updateCredentials enables only the providers named with non-empty
 * credentials and initialises them. When full init is on, init results are held back until all
 * named providers settle. The caller selects the current offerwall provider by name, asks for
 * ready video or offerwall controllers, and forwards Activity lifecycle events, which reach every
 * controller with exceptions swallowed.
 */
package me.gld4.offerwalls.common

import android.app.Activity
import com.tapjoy.TJPlacementManager
import com.tapjoy.TapjoyConnectCore
import me.gld4.offerwalls.ModuleInitObject
import me.gld4.offerwalls.common.base.OfferProviderBaseController
import me.gld4.offerwalls.common.controllers.AdGateController
import me.gld4.offerwalls.common.controllers.AdGemController
import me.gld4.offerwalls.common.controllers.AdjoeController
import me.gld4.offerwalls.common.controllers.AyetController
import me.gld4.offerwalls.common.controllers.FyberController
import me.gld4.offerwalls.common.controllers.CytatroController
import me.gld4.offerwalls.common.controllers.PollfishOffersController
import me.gld4.offerwalls.common.controllers.TapResearchOffersController
import me.gld4.offerwalls.common.controllers.TapjoyController
import me.gld4.offerwalls.common.controllers.UnityAdsController

class OfferProviderManager {

    /**
     * PLANB has no entry, so that name resolves to null and is skipped everywhere. Every
     * controller starts uninitialised whatever its own default.
     */
    private val offerProviders = mutableMapOf<OfferProvider, OfferProviderBaseController>(
        OfferProvider.TAPJOY to TapjoyController(),
        OfferProvider.FYBER to FyberController(),
        OfferProvider.ADGEM to AdGemController(),
        OfferProvider.ADGATE to AdGateController(),
        OfferProvider.AYET to AyetController(),
        OfferProvider.POLLFISH to PollfishOffersController(),
        OfferProvider.TAPRESEARCH to TapResearchOffersController(),
        OfferProvider.UNITYADS to UnityAdsController(),
        OfferProvider.CYTATRO to CytatroController(),
        OfferProvider.ADJOE to AdjoeController()
    ).apply {
        this.values.forEach {
            it.isInitialized = false
        }
    }

    /**
     * In full-init mode this sees init results only as one batch from onFullInitDone; otherwise
     * controllers receive it directly.
     */
    private var offerCallback: OfferProviderBaseController.OfferCallback? = null
    /**
     * Global switch that makes getOfferProvider and getVideoProvider return null.
     */
    private var disabled = false
    /**
     * Set only by setOfferCallback with fullInit true and never cleared; it must be set before
     * updateCredentials to take effect.
     */
    private var offerFullInit = false
    /**
     * Starts empty, so the first non-empty id counts as a change.
     */
    private var userId: String = ""

    companion object {
        val TAG = OfferProviderManager::class.java.name

        private var instance: OfferProviderManager? = null
            private set(value) {
                field = value
            }

        /**
         * Creates the instance on first call and returns the same one afterwards, so the result is
         * never null despite the nullable type.
         */
        fun getInstance(): OfferProviderManager? {
            if (instance == null)
                instance = OfferProviderManager()

            return instance
        }
    }

    fun isDisabled() = disabled

    private var currentOfferProvider: OfferProviderBaseController? = null

    /**
     * A null map changes nothing. Otherwise every controller is disabled first, so any provider
     * left out of the map stays disabled. Example: {"TAPJOY": {...}, "ADGEM": {}} enables only
     * TAPJOY, because empty credentials count as disabled.
     */
    fun updateCredentials(
        context: Activity,
        credentialMap: Map<String, Map<String, String>?>?,
        listener: OfferProviderBaseController.ContentReadyListener?,
        userId: String,
        userRefCode: String
    ) {
        if (credentialMap == null)
            return

        offerProviders.values.forEach { controller ->
            controller.disabled = true
        }

        credentialMap.keys.forEach { key ->
            val opc = getProviderController(key)
            val credentials = credentialMap[key]

            opc?.let {
                // The TapResearch controller also stays off while its forceDisabled flag is set.
                val opcDisabled =
                    credentials.isNullOrEmpty() ||
                            (opc as? TapResearchOffersController)?.forceDisabled == true
                it.disabled = opcDisabled

                // This user ref code is specifically for AYET
                val uid = if (opc is AyetController) {
                    userRefCode
                } else {
                    userId
                }

                // A changed userId re-inits enabled controllers; disabled ones are never inited.
                if (
                    !opc.disabled &&
                    (!opc.isInitialized ||
                            opc.isNewCredentials(credentials) ||
                            this.userId != userId)
                ) {
                    // Wraps the outer callback: each onInitDone re-checks every named provider
                    // and, once all have settled, reports them together. Availability events pass
                    // straight through.
                    if (offerFullInit)
                        opc.init(
                            context,
                            uid,
                            credentials,
                            object : OfferProviderBaseController.OfferCallback {
                                override fun onInitDone(
                                    opc: OfferProviderBaseController,
                                    success: Boolean
                                ) {
                                    if (checkInitOfAllOffers(credentialMap)) {
                                        onFullInitDone(credentialMap)
                                    }
                                }

                                override fun onOfferwallAvailable(
                                    opc: OfferProviderBaseController,
                                    available: Boolean
                                ) {
                                    offerCallback?.onOfferwallAvailable(opc, available)
                                }

                                override fun onVideoAvailable(
                                    opc: OfferProviderBaseController,
                                    available: Boolean
                                ) {
                                    offerCallback?.onVideoAvailable(opc, available)
                                }
                            },
                            listener
                        )
                    else
                        opc.init(context, uid, credentials, offerCallback, listener)
                }
            }
        }

        // Stored only after the loop, so the comparison above sees the previous id for every
        // controller.
        this.userId = userId
    }

    /**
     * Uses each controller's current isInitialized as the success flag, not the value given to the
     * single onInitDone that triggered this.
     */
    private fun onFullInitDone(credentialMap: Map<String, Map<String, String>?>) {
        credentialMap.keys.forEach { key ->
            val opc = getProviderController(key)

            opc?.let {
                offerCallback?.onInitDone(it, it.isInitialized)
            }
        }
    }

    /**
     * Settled means exactly one of failed and isInitialized is true. Example: failed=false and
     * isInitialized=false is still pending, so the result is false. Disabled and unknown names
     * never block.
     */
    private fun checkInitOfAllOffers(credentialMap: Map<String, Map<String, String>?>): Boolean {
        var done = true
        credentialMap.keys.forEach { key ->
            val opc = getProviderController(key)

            opc?.let {
                done = done && (it.disabled || (it.failed != it.isInitialized))
            }
        }

        return done
    }

    fun setDisabled(disabled: Boolean) {
        this.disabled = disabled
    }

    /**
     * Unknown names throw IllegalArgumentException from valueOf and yield null; a null name yields null too.
     */
    private fun getProviderController(provider: String?): OfferProviderBaseController? {
        var opc: OfferProviderBaseController? = null
        try {
            opc = provider?.let { offerProviders[OfferProvider.valueOf(it)] }
        } catch (iae: IllegalArgumentException) {
            // Noop, invalid provider
        }

        return opc
    }

    /**
     * Returns null only for PLANB.
     */
    fun getProviderController(provider: OfferProvider): OfferProviderBaseController? {
        var opc: OfferProviderBaseController? = null
        try {
            opc = offerProviders[provider]
        } catch (iae: IllegalArgumentException) {
            // Noop, invalid provider
        }

        return opc
    }

    /**
     * Null unless the manager and the chosen controller are both enabled and that controller's
     * offerwall is ready.
     */
    fun getOfferProvider() =
        if (disabled || currentOfferProvider == null || (currentOfferProvider!!.disabled || !currentOfferProvider!!.isOfferwallAvailable))
            null
        else
            currentOfferProvider


    /**
     * A null name disables the whole manager; an unknown name keeps it enabled but clears the
     * selection, so getOfferProvider returns null in both cases.
     */
    fun setOfferProvider(provider: String?) {
        disabled = (provider == null)

        currentOfferProvider = getProviderController(provider)
    }

    /**
     * Collects enabled, offerwall-capable controllers and skips the three types whose
     * forceDisabled flag is set; initialisation state is not checked.
     */
    fun getInitedOfferProviders() =
        arrayListOf<OfferProviderBaseController>().apply {
            offerProviders.values.forEach {
                val forceDisabledByCytatro = (it is CytatroController) && it.forceDisabled
                val forceDisabledByAdJoe = (it is AdjoeController) && it.forceDisabled
                val forceDisabledByTapResearch = (it is TapResearchOffersController) && it.forceDisabled

                val forceDisabled = (forceDisabledByCytatro || forceDisabledByAdJoe || forceDisabledByTapResearch)

                // We are only interested in providers with supported offerwalls
                if (!it.disabled && !forceDisabled && it.isOfferwallSupported)
                    add(it)
            }
        }

    /**
     * Ignores disabled flags and relies only on initialisation and offerwall readiness.
     */
    fun getAvailableOfferProviders() =
        arrayListOf<OfferProviderBaseController>().apply {
            offerProviders.values.forEach {
                if (it.isInitialized && it.isOfferwallAvailable)
                    add(it)
            }
        }


    fun hasOfferProviderFailed() = currentOfferProvider?.failed ?: false

    /**
     * Returns the first match in map insertion order, so TAPJOY is checked first and ADJOE last.
     */
    fun getVideoProvider(): OfferProviderBaseController? =
        if (disabled)
            null
        else
            offerProviders.values.find {
                it.isInitialized && !it.disabled && it.isVideoAvailable
            }

    /**
     * First controller in insertion order whose offerwall is ready; no disabled or initialisation
     * checks apply.
     */
    fun getAvailableController(): OfferProviderBaseController? =
        offerProviders.values.find { it.isOfferwallAvailable }

    fun setOfferCallback(offerCallback: OfferProviderBaseController.OfferCallback?) {
        this.offerCallback = offerCallback
    }

    fun dismissContentShowingTJ() {
        if (TapjoyConnectCore.isFullScreenViewOpen())
            TJPlacementManager.dismissContentShowing(true)
    }

    /**
     * With fullInit false this only replaces the callback and leaves any earlier full-init mode
     * on.
     */
    fun setOfferCallback(
        offerCallback: OfferProviderBaseController.OfferCallback?,
        fullInit: Boolean
    ) {
        if (!fullInit) {
            setOfferCallback(offerCallback)

            return
        }

        this.offerCallback = offerCallback
        this.offerFullInit = true
    }

    /**
     * A ready video is reported at once instead of loaded again, so the caller hears back either
     * way.
     */
    fun prepareVideo(context: Activity?) {
        offerProviders.values.forEach {
            if (it.isInitialized && !it.disabled && it.isVideoSupported) {
                if (!it.isVideoAvailable)
                    it.prepareVideo(context)
                else
                    offerCallback?.onVideoAvailable(it, true)
            }
        }
    }

    /**
     * Does nothing when no provider is selected; unlike prepareVideo, it does not check
     * isInitialized.
     */
    fun prepareOfferwall(context: Activity) {
        currentOfferProvider?.let {
            if (!it.disabled && it.isOfferwallSupported) {
                if (!it.isOfferwallAvailable)
                    it.prepareOfferwall(context)
                else
                    offerCallback?.onOfferwallAvailable(it, true)
            }
        }
    }

    /**
     * Every controller gets the event, enabled or not, and one that throws does not stop the rest.
     */
    fun onStart(context: Activity?) {
        offerProviders.values.forEach {
            try {
                it.start(context)
            } catch (t: Throwable) {
                // ignored, intentional
            }
        }
    }

    fun onStop(context: Activity?) {
        offerProviders.values.forEach {
            try {
                it.stop(context)
            } catch (t: Throwable) {
                // ignored, intentional
            }
        }
    }

    fun onResume(context: Activity?) {
        offerProviders.values.forEach {
            try {
                it.resume(context)
            } catch (t: Throwable) {
                // ignored, intentional
            }
        }
    }

    fun onPause(context: Activity?) {
        offerProviders.values.forEach {
            try {
                it.pause(context)
            } catch (t: Throwable) {
                // ignored, intentional
            }
        }
    }

    fun onDestroy() {
        offerProviders.values.forEach {
            try {
                it.destroy()
            } catch (t: Throwable) {
                // ignored, intentional
            }
        }
    }

    /**
     * Providers missing from the map get an empty name. Calling this before ModuleInitObject.init
     * throws, because offerwallsNameMap is still uninitialised.
     */
    fun initPrettyNames() = offerProviders.forEach { (provider, controller) ->
        controller.prettyName = ModuleInitObject.offerwallsNameMap[provider] ?: ""
    }
}
