/*
 * Wraps the AdGate SDK as an offer provider with an offerwall and no video. init stores the
 * "wallCode" credential, starts the SDK with it and the user id, and reports init done at once.
 * isOfferwallAvailable stays false until the SDK calls the lambda given to init.
 */
package me.gld4.offerwalls.common.controllers

import android.app.Activity
import android.content.Intent
import com.adgatemedia.sdk.AdGateMedia
import me.gld4.offerwalls.common.OfferProvider
import me.gld4.offerwalls.common.base.OfferProviderBaseController

class AdGateController : OfferProviderBaseController() {
    private var wallCode: String? = null
    private var offerwallAvailable = false
    override val offerwallKind: OfferProvider = OfferProvider.ADGATE
    override val isOfferwallSupported = true
    override val isOfferwallAvailable: Boolean
        get() = offerwallAvailable
    override val isVideoSupported = false
    override val isVideoAvailable = false

    /**
     * Before init the stored code is null, so any map holding "wallCode" reads as new.
     */
    override fun isNewCredentials(credentials: Map<String, String>?) = wallCode != credentials!!["wallCode"]

    @Throws(Throwable::class)
    override fun init(context: Activity, userId: String?, credentials: Map<String, String>?) {
        wallCode = credentials!!.getValue("wallCode")
        AdGateMedia.init(context, wallCode, userId) { offerwallAvailable = true }
        notifyInitDone(true)
    }

    override fun showOfferWall(context: Activity) {
        AdGateMedia.showOfferwall(context)
    }

    override fun showVideo(context: Activity?) {}

    override fun getOfferWallIntent(context: Activity?): Intent? = null
}
