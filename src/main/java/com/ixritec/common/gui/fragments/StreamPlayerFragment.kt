/*
 * Hosts a single stream player, chosen once in onCreate from the configured stream type, and keeps
 * it in the components list inherited from BaseFragment. The onChangeStream callback reaches
 * Twitch players both when they are built and whenever it is reassigned.
 */
package com.ixritec.common.gui.fragments

import android.os.Bundle
import android.view.View
import com.ixritec.common.R
import com.ixritec.common.config.AppConfig
import com.ixritec.common.config.StreamType
import com.ixritec.common.config.TwitchStream
import com.ixritec.common.config.YoutubeStream
import com.ixritec.common.gui.base.BaseFragment
import com.ixritec.common.gui.components.BasePlayerComponent
import com.ixritec.common.gui.components.TwitchPlayerComponent
import com.ixritec.common.gui.components.YoutubePlayerComponent

class StreamPlayerFragment : BaseFragment(R.layout.stream_fragment, null) {

    /**
     * The player is built in onCreate with whatever callback is set at that moment, so later
     * assignments are pushed into existing Twitch components here; other component types never
     * receive it.
     */
    var onChangeStream: (() -> Unit)? = null
        set(value) {
            field = value
            components.forEach {
                if (it is TwitchPlayerComponent) {
                    it.onChangeStream = value
                }
            }
        }

    override fun initUI(view: View, savedInstanceState: Bundle?) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this fragment instance, and so its already-built player, across configuration
        // changes.
        setRetainInstance(true)
        getPlayerComponent(AppConfig.streamType)?.let { components.add(it) }
    }

    private fun getPlayerComponent(type: StreamType?): BasePlayerComponent? {
        // A null or unrecognised stream type yields null, which leaves the fragment without a
        // player.
        return when (type) {
            is YoutubeStream -> YoutubePlayerComponent()
            is TwitchStream -> TwitchPlayerComponent(onChangeStream)
            else -> null
        }
    }

    companion object {
        const val TAG = "STREAM"
    }

}
