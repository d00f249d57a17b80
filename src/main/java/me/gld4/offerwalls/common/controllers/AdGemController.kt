/*
 * Wraps the AdGem SDK as an offer provider with an offerwall and no video. init keeps the "appId"
 * credential, starts the SDK with it and the user id, and reports init done right away.
 * Availability turns true only when the SDK invokes the lambda passed to init.
 */
package me.gld4.offerwalls.common.controllers

import android.app.Activity
import android.content.Intent
import com.adgem.sdk.AdGem
import me.gld4.offerwalls.common.OfferProvider
import me.gld4.offerwalls.common.base.OfferProviderBaseController

class AdGemController : OfferProviderBaseController() {
    private var appId: String? = null
    private var offerwallAvailable = false
    override val offerwallKind: OfferProvider = OfferProvider.ADGEM
    override val isOfferwallSupported = true
    override val isOfferwallAvailable: Boolean
        get() = offerwallAvailable
    override val isVideoSupported = false
    override val isVideoAvailable = false

    override fun isNewCredentials(credentials: Map<String, String>?) = appId != credentials!!["appId"]

    @Throws(Throwable::class)
    override fun init(context: Activity, userId: String?, credentials: Map<String, String>?) {
        // getValue throws when "appId" is absent, so init fails before the SDK starts.
        appId = credentials!!.getValue("appId")
        AdGem.init(context, appId, userId) { offerwallAvailable = true }
        notifyInitDone(true)
    }

    override fun showOfferWall(context: Activity) {
        AdGem.showOfferwall(context)
    }

    override fun showVideo(context: Activity?) {}

    override fun getOfferWallIntent(context: Activity?): Intent? = null
}
