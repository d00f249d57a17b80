// Stand-in for the Unity Ads SDK: there are no ads, so no placement is ready unless a test sets `ready`.
package com.unity3d.ads

import android.app.Activity

object UnityAds {
    enum class FinishState { COMPLETED }
    enum class UnityAdsError

    var ready = false
    private val listeners = mutableListOf<IUnityAdsListener>()

    fun initialize(context: Activity?, gameId: String?, listener: IUnityAdsListener, testMode: Boolean) {
        listeners.add(listener)
    }

    fun isReady() = ready

    fun isReady(placementId: String) = ready

    /**
     * Reports a completed view at once even when nothing is ready; Unity Ads reports a show error
     * then.
     */
    fun show(context: Activity?, placementId: String) = listeners.toList().forEach {
        it.onUnityAdsStart(placementId)
        it.onUnityAdsFinish(placementId, FinishState.COMPLETED)
    }

    fun addListener(listener: IUnityAdsListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: IUnityAdsListener) {
        listeners.remove(listener)
    }
}
