/*
 * Wraps Unity Ads as a provider that supports rewarded video only, on the "rewardedVideo"
 * placement. The inherited init extracts appId and calls the appId overload. That overload
 * registers an internal listener through initialize and reports success immediately. Readiness
 * arrives later through that listener as notifyVideoAvailable calls. isVideoAvailable and
 * showVideo query UnityAds.isReady for the placement. InnerUnityAdsListener forwards SDK events to
 * an optional external UnityAdsListener, which is attached and detached with addExternalListener
 * and removeExternalListener.
 */
package me.gld4.offerwalls.common.controllers

import android.app.Activity
import android.content.Intent
import com.unity3d.ads.IUnityAdsListener
import com.unity3d.ads.UnityAds
import com.unity3d.ads.metadata.PlayerMetaData
import me.gld4.offerwalls.common.OfferProvider
import me.gld4.offerwalls.common.base.OfferProviderBaseController
import me.gld4.offerwalls.common.interfaces.UnityAdsListener

class UnityAdsController : OfferProviderBaseController() {
    /**
     * Set only by addExternalListener; calling removeExternalListener before any add throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var externalListener: InnerUnityAdsListener
    private var userId: String? = null
    private var appId: String? = null
    override fun isNewCredentials(credentials: Map<String, String>?): Boolean {
        // A stored appId of null returns true without touching credentials; otherwise credentials
        // must be non-null.
        return appId == null || appId != credentials!!["appId"]
    }

    override val offerwallKind: OfferProvider = OfferProvider.UNITYADS

    @Throws(Throwable::class)
    override fun init(context: Activity, userId: String?, credentials: Map<String, String>?) {
        init(context, userId, credentials!!["appId"])
    }

    override val isOfferwallSupported: Boolean get() {
        return false
    }

    override val isOfferwallAvailable: Boolean
        get() = false

    override val isVideoAvailable: Boolean
        get() = UnityAds.isReady("rewardedVideo")

    override val isVideoSupported: Boolean get() {
        return true
    }

    /**
     * Overridden empty, so unlike the base default, the offerwall callback is never fired.
     */
    override fun prepareOfferwall(context: Activity?) {}

    @Throws(Throwable::class)
    fun init(context: Activity?, userId: String?, appId: String?) {
        this.appId = appId
        this.userId = userId
        // This listener carries a null external listener and overrides finish and ready, so those
        // two events are handled here rather than forwarded.
        UnityAds.initialize(context, appId, object: InnerUnityAdsListener(null) {
            override fun onUnityAdsFinish(placementId: String, finishState: UnityAds.FinishState) {
                // After any placement finishes, reports again whether the rewarded placement is
                // ready.
                notifyVideoAvailable(UnityAds.isReady("rewardedVideo"))
            }

            override fun onUnityAdsReady(placementId: String) {
                // isReady() with no placement is true when any placement is ready; the server ID
                // metadata is then committed on each such ready event.
                if (UnityAds.isReady()) {
                    val playerMetaData = PlayerMetaData(context)
                    playerMetaData.setServerId(userId)
                    playerMetaData.commit()
                }
                // Only the rewardedVideo placement triggers a video-available report; other
                // placements becoming ready are ignored here.
                if ("rewardedVideo" == placementId) {
                    notifyVideoAvailable(true)
                }
            }
        }, false)
        // Reported right after initialize returns, before any placement is ready.
        notifyInitDone(true)
    }

    override fun showOfferWall(context: Activity) {}
    override fun showVideo(context: Activity?) {
        // Does nothing, and fires no callback, if the placement is not ready.
        if (UnityAds.isReady("rewardedVideo")) {
            UnityAds.show(context, "rewardedVideo")
        }
    }

    fun addExternalListener(unityAdsListener: UnityAdsListener) {
        // A second call replaces the field, so only the latest listener can be removed.
        this.externalListener = object : InnerUnityAdsListener(unityAdsListener) {}
        UnityAds.addListener(this.externalListener)
    }

    fun removeExternalListener() {
        UnityAds.removeListener(externalListener)
    }

    override fun getOfferWallIntent(context: Activity?): Intent? {
        return null
    }

    abstract inner class InnerUnityAdsListener(private val externalUnityAdsListener: UnityAdsListener?) : IUnityAdsListener {
        override fun onUnityAdsStart(placementId: String) {
            externalUnityAdsListener?.onUnityAdsStart(placementId)
        }

        override fun onUnityAdsFinish(placementId: String, state: UnityAds.FinishState) {
            // Only COMPLETED finishes are forwarded; skipped or errored finishes produce no
            // external call.
            if (state == UnityAds.FinishState.COMPLETED) {
                externalUnityAdsListener?.onUnityAdsSuccessfullyFinish()
            }
        }

        override fun onUnityAdsError(error: UnityAds.UnityAdsError, message: String) {
            externalUnityAdsListener?.onUnityAdsError(error, message)
        }

        override fun onUnityAdsReady(placementId: String) {
            externalUnityAdsListener?.onUnityAdsReady(placementId)
        }
    }
}
