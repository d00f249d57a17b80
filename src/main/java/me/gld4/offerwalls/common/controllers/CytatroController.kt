/*
 * Wraps the Cytatro SDK as an offer provider with an offerwall and no video. init stores the
 * "appKey" credential, starts the SDK with it and the user id, and reports init done straight
 * away. isOfferwallAvailable stays false until the SDK calls the lambda given to init.
 */
package me.gld4.offerwalls.common.controllers

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import com.cytatro.sdk.Cytatro
import com.cytatro.sdk.config.StatusBarConfig
import me.gld4.offerwalls.common.OfferProvider
import me.gld4.offerwalls.common.base.OfferProviderBaseController

class CytatroController : OfferProviderBaseController() {
    var forceDisabled = false
    private var appKey: String? = null
    private var offerwallAvailable = false
    override val offerwallKind: OfferProvider = OfferProvider.CYTATRO
    override val isOfferwallSupported = true
    override val isOfferwallAvailable: Boolean
        get() = offerwallAvailable
    override val isVideoSupported = false
    override val isVideoAvailable = false

    /**
     * Before init the stored key is null, so any map holding "appKey" reads as new.
     */
    override fun isNewCredentials(credentials: Map<String, String>?) = appKey != credentials!!["appKey"]

    @Throws(Throwable::class)
    override fun init(context: Activity, userId: String?, credentials: Map<String, String>?) {
        appKey = credentials!!.getValue("appKey")
        Cytatro.init(context, appKey, userId) { offerwallAvailable = true }
        notifyInitDone(true)
    }

    override fun showOfferWall(context: Activity) {
        // The wall opens with a white status bar that is flagged as light.
        Cytatro.showOfferwall(context, StatusBarConfig().setStatusBarColor(Color.WHITE).setLightStatusBar(true))
    }

    override fun showVideo(context: Activity?) {}

    override fun getOfferWallIntent(context: Activity?): Intent? = null
}
