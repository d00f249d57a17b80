/*
 * Keeps a video player's state (video id, initialized and playing flags) in protected fields that
 * subclasses drive, and writes it into the saved-instance bundle under keys prefixed with
 * playerName. attach reads the same keys back through setData, so a recreated component resumes
 * the flags it had. detach drops the activity and clears both flags but keeps view and videoId.
 */
package com.ixritec.common.gui.components

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import com.ixritec.common.gui.base.BaseComponent

abstract class BasePlayerComponent : BaseComponent() {

    abstract val playerName : String

    protected var initialized: Boolean = false
    protected var playing: Boolean = false
    protected var videoId: String? = null
    protected var view: View? = null
    protected var activity: Activity? = null

    abstract fun stop()

    override fun attach(activity: Activity, view: View, savedInstanceState: Bundle?) {
        this.view = view
        this.activity = activity
        if (savedInstanceState != null) {
            // Missing keys fall back to a null id and false flags, the same as a fresh start.
            setData(savedInstanceState.getString("${playerName}VideoId", null),
                    savedInstanceState.getBoolean("${playerName}Initialized", false),
                    savedInstanceState.getBoolean("${playerName}Playing", false))
        }
    }

    override fun detach() {
        this.activity = null
        this.initialized = false
        this.playing = false
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        bundle.putString("${playerName}VideoId", videoId)
        bundle.putBoolean("${playerName}Initialized", initialized)
        bundle.putBoolean("${playerName}Playing", playing)
        super.onSaveInstanceState(bundle)
    }

    fun setData(videoId: String?, initialized: Boolean, playing: Boolean) {
        this.videoId = videoId
        this.initialized = initialized
        this.playing = playing
    }

    /**
     * Throws if attach has not yet supplied the view.
     */
    protected fun findViewById(id: Int): View = this.view!!.findViewById<View>(id)

    // In portrait the target view sits two levels higher in the hierarchy than in landscape
    protected fun findParentViewById(id: Int): View? {
        // Without an activity this is null, so the landscape branch is taken.
        val orientation = activity?.resources?.configuration?.orientation
        return if (orientation == Configuration.ORIENTATION_PORTRAIT)
            // Any parent that is not a ViewGroup ends the chain and yields null.
            view!!.parentVG()?.parentVG()?.parentVG()?.parentVG()?.findViewById(id)
        else
            view!!.parentVG()?.parentVG()?.findViewById(id)
    }

    private fun View.parentVG() = if (parent is ViewGroup) parent as ViewGroup else null
}
