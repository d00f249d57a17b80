/*
 * Defines the contract every offer or video provider controller follows and the state they share.
 * A caller uses the five-argument init. It stores the callback and content listener, clears
 * isInitialized, and then runs the subclass's own init. Any throw from that init becomes a failed
 * init report. Subclasses report results through the notify methods, which update the shared flags
 * before reaching the callback. By default, prepareVideo and prepareOfferwall report the current
 * availability at once instead of loading anything.
 */
package me.gld4.offerwalls.common.base

import android.app.Activity
import android.content.Intent
import me.gld4.offerwalls.common.OfferProvider
import timber.log.Timber

abstract class OfferProviderBaseController {
    abstract val offerwallKind: OfferProvider

    interface OfferCallback {
        fun onInitDone(opc: OfferProviderBaseController, success: Boolean)
        fun onOfferwallAvailable(opc: OfferProviderBaseController, available: Boolean)
        fun onVideoAvailable(opc: OfferProviderBaseController, available: Boolean)
    }

    interface ContentReadyListener {
        fun onContentReady(opc: OfferProviderBaseController)
    }

    /**
     * Provider-specific setup, reached only through the five-argument init below, which catches
     * anything it throws; an implementation reports its outcome with notifyInitDone.
     */
    @Throws(Throwable::class)
    abstract fun init(context: Activity, userId: String?, credentials: Map<String, String>?)
    abstract val isOfferwallSupported: Boolean
    abstract val isOfferwallAvailable: Boolean
    abstract val isVideoSupported: Boolean
    abstract val isVideoAvailable: Boolean
    abstract fun showOfferWall(context: Activity)
    abstract fun showVideo(context: Activity?)

    abstract fun getOfferWallIntent(context: Activity?): Intent?

    open fun isNewCredentials(credentials: Map<String, String>?): Boolean {
        return true
    }

    var name: String? = null
    var disabled = false
    var isInitialized = false
    var isOfferwallLoading = false
    var failed = false

    val TAG = javaClass.name
    lateinit var prettyName: String


    protected var contentReadyListener: ContentReadyListener? = null
    private var callback: OfferCallback? = null

    fun init(
        context: Activity,
        userId: String?,
        credentials: Map<String, String>?,
        cb: OfferCallback?,
        listener: ContentReadyListener?
    ) {
        // The callback and listener are stored before delegating, so notifyInitDone calls made
        // inside the subclass init reach them; isInitialized is cleared first, so a re-init reads
        // as uninitialized until success is reported.
        try {
            contentReadyListener = listener
            callback = cb
            isInitialized = false
            init(context, userId, credentials)
        } catch (throwable: Throwable) {
            // Any throw, including a malformed credential value, is turned into a failed init
            // report.
            Timber.d("$TAG Provider failed $throwable")
            notifyInitDone(false)
        }
    }

    open fun start(context: Activity?) {}
    open fun resume(context: Activity?) {}
    open fun pause(context: Activity?) {}
    open fun stop(context: Activity?) {}
    open fun destroy() {}
    open fun prepareVideo(context: Activity?) {
        notifyVideoAvailable(isVideoAvailable)
    }

    open fun prepareOfferwall(context: Activity?) {
        notifyOfferwallAvailable(isOfferwallAvailable)
    }

    /**
     * The notify methods dereference callback with !!, so they throw if init ran with a null cb or
     * was never called.
     */
    protected fun notifyInitDone(success: Boolean) {
        // Keeps isInitialized and failed as opposites after each report.
        isInitialized = success
        failed = !success
        callback!!.onInitDone(this, success)
    }

    protected fun notifyVideoAvailable(available: Boolean) {
        callback!!.onVideoAvailable(this, available)
    }

    /**
     * Clears the loading flag before reporting, whatever the result.
     */
    fun notifyOfferwallAvailable(available: Boolean) {
        isOfferwallLoading = false
        callback!!.onOfferwallAvailable(this, available)
    }
}
