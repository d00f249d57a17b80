/*
 * Wraps the Adjoe SDK as an offer provider with an offerwall and no video. init saves the "apiKey"
 * credential, starts the SDK with it and the user id, and reports init done immediately.
 * isOfferwallAvailable stays false until the SDK calls the lambda given to init.
 */
package me.gld4.offerwalls.common.controllers

import android.app.Activity
import android.content.Intent
import io.adjoe.sdk.Adjoe
import me.gld4.offerwalls.common.OfferProvider
import me.gld4.offerwalls.common.base.OfferProviderBaseController

class AdjoeController : OfferProviderBaseController() {
    var forceDisabled = false
    private var apiKey: String? = null
    private var offerwallAvailable = false
    override val offerwallKind: OfferProvider = OfferProvider.ADJOE
    override val isOfferwallSupported = true
    override val isOfferwallAvailable: Boolean
        get() = offerwallAvailable
    override val isVideoSupported = false
    override val isVideoAvailable = false

    /**
     * A map without "apiKey" compares null with the stored key, so it reads as new only after
     * init.
     */
    override fun isNewCredentials(credentials: Map<String, String>?) = apiKey != credentials!!["apiKey"]

    @Throws(Throwable::class)
    override fun init(context: Activity, userId: String?, credentials: Map<String, String>?) {
        apiKey = credentials!!.getValue("apiKey")
        Adjoe.init(context, apiKey, userId) { offerwallAvailable = true }
        notifyInitDone(true)
    }

    override fun showOfferWall(context: Activity) {
        Adjoe.showOfferwall(context)
    }

    override fun showVideo(context: Activity?) {}

    override fun getOfferWallIntent(context: Activity?): Intent? = null
}
