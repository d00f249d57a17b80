/*
 * Wraps the Tapjoy SDK as an offer provider with an offerwall and no video. init records the
 * "sdkKey" credential, connects the SDK with it and the user id, and reports init done right away.
 * Availability waits for the SDK to invoke the lambda passed to connect.
 */
package me.gld4.offerwalls.common.controllers

import android.app.Activity
import android.content.Intent
import com.tapjoy.Tapjoy
import me.gld4.offerwalls.common.OfferProvider
import me.gld4.offerwalls.common.base.OfferProviderBaseController

class TapjoyController : OfferProviderBaseController() {
    private var sdkKey: String? = null
    private var offerwallAvailable = false
    override val offerwallKind: OfferProvider = OfferProvider.TAPJOY
    override val isOfferwallSupported = true
    override val isOfferwallAvailable: Boolean
        get() = offerwallAvailable
    override val isVideoSupported = false
    override val isVideoAvailable = false

    /**
     * A map without "sdkKey" compares null with the stored key, so it reads as new only after
     * init.
     */
    override fun isNewCredentials(credentials: Map<String, String>?) = sdkKey != credentials!!["sdkKey"]

    @Throws(Throwable::class)
    override fun init(context: Activity, userId: String?, credentials: Map<String, String>?) {
        sdkKey = credentials!!.getValue("sdkKey")
        Tapjoy.connect(context, sdkKey, userId) { offerwallAvailable = true }
        notifyInitDone(true)
    }

    override fun showOfferWall(context: Activity) {
        Tapjoy.showOfferwall(context)
    }

    override fun showVideo(context: Activity?) {}

    override fun getOfferWallIntent(context: Activity?): Intent? = null
}
