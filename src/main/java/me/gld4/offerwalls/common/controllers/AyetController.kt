/*
 * Wraps the Ayet SDK as an offer provider with an offerwall and no video. init records the
 * "appKey" credential, starts the SDK with it and the user id, and reports init done at once.
 * Availability waits for the SDK to invoke the lambda passed to init.
 */
package me.gld4.offerwalls.common.controllers

import android.app.Activity
import android.content.Intent
import com.ayetstudios.sdk.AyetSdk
import me.gld4.offerwalls.common.OfferProvider
import me.gld4.offerwalls.common.base.OfferProviderBaseController

class AyetController : OfferProviderBaseController() {
    private var appKey: String? = null
    private var offerwallAvailable = false
    override val offerwallKind: OfferProvider = OfferProvider.AYET
    override val isOfferwallSupported = true
    override val isOfferwallAvailable: Boolean
        get() = offerwallAvailable
    override val isVideoSupported = false
    override val isVideoAvailable = false

    override fun isNewCredentials(credentials: Map<String, String>?) = appKey != credentials!!["appKey"]

    @Throws(Throwable::class)
    override fun init(context: Activity, userId: String?, credentials: Map<String, String>?) {
        // getValue throws on a map missing "appKey", leaving notifyInitDone uncalled.
        appKey = credentials!!.getValue("appKey")
        AyetSdk.init(context, appKey, userId) { offerwallAvailable = true }
        notifyInitDone(true)
    }

    override fun showOfferWall(context: Activity) {
        AyetSdk.showOfferwall(context)
    }

    override fun showVideo(context: Activity?) {}

    override fun getOfferWallIntent(context: Activity?): Intent? = null
}
