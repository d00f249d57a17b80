/*
 * Wraps the TapResearch SDK as an offer provider with an offerwall and no video. init saves the
 * "apiToken" credential, starts the SDK with it and the user id, and reports init done at once.
 * isOfferwallAvailable stays false until the SDK calls the lambda given to init.
 */
package me.gld4.offerwalls.common.controllers

import android.app.Activity
import android.content.Intent
import com.tapresearch.sdk.TapResearch
import me.gld4.offerwalls.common.OfferProvider
import me.gld4.offerwalls.common.base.OfferProviderBaseController

class TapResearchOffersController : OfferProviderBaseController() {
    var forceDisabled = false
    private var apiToken: String? = null
    private var offerwallAvailable = false
    override val offerwallKind: OfferProvider = OfferProvider.TAPRESEARCH
    override val isOfferwallSupported = true
    override val isOfferwallAvailable: Boolean
        get() = offerwallAvailable
    override val isVideoSupported = false
    override val isVideoAvailable = false

    /**
     * Before init the stored token is null, so any map holding "apiToken" reads as new.
     */
    override fun isNewCredentials(credentials: Map<String, String>?) = apiToken != credentials!!["apiToken"]

    @Throws(Throwable::class)
    override fun init(context: Activity, userId: String?, credentials: Map<String, String>?) {
        // getValue throws on a map missing "apiToken", leaving notifyInitDone uncalled.
        apiToken = credentials!!.getValue("apiToken")
        TapResearch.init(context, apiToken, userId) { offerwallAvailable = true }
        notifyInitDone(true)
    }

    override fun showOfferWall(context: Activity) {
        TapResearch.showOfferwall(context)
    }

    override fun showVideo(context: Activity?) {}

    override fun getOfferWallIntent(context: Activity?): Intent? = null
}
