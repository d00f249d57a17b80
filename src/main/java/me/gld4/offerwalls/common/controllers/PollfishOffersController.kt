/*
 * Wraps the Pollfish survey SDK as a provider that supports offerwalls only. init reads apiKey and
 * an optional paymentRate from the credentials, then builds SDK params with the user ID. It starts
 * the SDK with its panel hidden and reports success at once. The SDK's listener callbacks keep
 * offerwallAvailable current, and both isOfferwallAvailable and the inherited prepareOfferwall
 * read that flag. showOfferWall shows the panel, and pause hides it again.
 */
package me.gld4.offerwalls.common.controllers

import android.app.Activity
import android.content.Intent
import com.pollfish.classes.SurveyInfo
import com.pollfish.interfaces.PollfishCompletedSurveyListener
import com.pollfish.interfaces.PollfishReceivedSurveyListener
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener
import com.pollfish.main.PollFish
import me.gld4.offerwalls.common.OfferProvider
import me.gld4.offerwalls.common.base.OfferProviderBaseController
import timber.log.Timber

class PollfishOffersController : OfferProviderBaseController() {
    private lateinit var builder: PollFish.ParamsBuilder
    private var apiKey: String? = null
    private var userId: String? = null
    /**
     * Set true when a survey is received and false when none is available or one completes; it
     * starts false, so availability reads false until the SDK delivers a survey.
     */
    private var offerwallAvailable = false
    private var price = 0
    /**
     * Stays 1.0 when the credentials carry no paymentRate.
     */
    private var paymentRate = 1.0f
    override val isOfferwallAvailable: Boolean
        get() = offerwallAvailable

    override val offerwallKind: OfferProvider = OfferProvider.POLLFISH

    override fun isNewCredentials(credentials: Map<String, String>?): Boolean {
        // A stored apiKey of null short-circuits to true without reading credentials; otherwise
        // credentials must be non-null or the !! throws.
        return apiKey == null || apiKey != credentials!!["apiKey"]
    }

    @Throws(Throwable::class)
    override fun init(context: Activity, userId: String?, credentials: Map<String, String>?) {
        apiKey = credentials!!["apiKey"]
        this.userId = userId
        // A paymentRate key with a null value hits error(""), and a non-numeric string makes
        // Float.valueOf throw; either way the base init catches it and reports failure.
        if (credentials.containsKey("paymentRate")) {
            paymentRate = java.lang.Float.valueOf(credentials["paymentRate"] ?: error(""))
        }

        builder = PollFish.ParamsBuilder(apiKey)
                .requestUUID(userId)
                .releaseMode(true)
                .customMode(true)
                .pollfishReceivedSurveyListener(object: PollfishReceivedSurveyListener {
                    override fun onPollfishSurveyReceived(surveyInfo: SurveyInfo?) {
                        Timber.i("Pollfish survey is received")
                        // toInt truncates the rate before integer division by 100, so a rate of
                        // 1.0 gives 1 / 100 = 0 and 250.0 gives 250 / 100 = 2.
                        price = paymentRate.toInt() * 1 / 100
                        offerwallAvailable = true
                    }
                })
                .pollfishSurveyNotAvailableListener(object: PollfishSurveyNotAvailableListener {
                    override fun onPollfishSurveyNotAvailable() {
                        Timber.i("Pollfish survey is not available")
                        offerwallAvailable = false
                    }
                })
                .pollfishCompletedSurveyListener(object: PollfishCompletedSurveyListener {
                    override fun onPollfishSurveyCompleted(surveyInfo: SurveyInfo?) {
                        Timber.i("Pollfish survey is completed")
                        offerwallAvailable = false
                    }
                })
                .build()
        // Hidden right after init so nothing appears until showOfferWall; success is reported
        // without waiting for any survey to arrive.
        PollFish.initWith(context, builder)
        PollFish.hide()
        notifyInitDone(true)
    }

    override val isOfferwallSupported: Boolean get() {
        return true
    }

    override val isVideoAvailable: Boolean
        get() = false

    override val isVideoSupported: Boolean get() {
        return false
    }

    override fun showOfferWall(context: Activity) {
        PollFish.show()
    }

    override fun showVideo(context: Activity?) {}

    /**
     * Because the panel is hidden on pause, it must be shown again with showOfferWall after
     * resuming.
     */
    override fun pause(context: Activity?) {
        super.pause(context)
        PollFish.hide()
    }

    override fun getOfferWallIntent(context: Activity?): Intent? {
        return null
    }
}
