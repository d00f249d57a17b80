/*
 * Declares Unity Ads event callbacks with empty default bodies, so implementers override only the
 * events they need.
 */
package me.gld4.offerwalls.common.interfaces

import com.unity3d.ads.UnityAds

interface UnityAdsListener {
    fun onUnityAdsReady(placementId: String) {}
    fun onUnityAdsStart(placementId: String) {}
    /**
     * Unlike the other callbacks, this one receives no placement id.
     */
    fun onUnityAdsSuccessfullyFinish() {}
    fun onUnityAdsError(unityAdsError: UnityAds.UnityAdsError, msg: String) {}
}
