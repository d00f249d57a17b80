/*
 * Plays a YouTube live stream inside a host activity. attach binds the player view, ties it to the
 * activity lifecycle, and wires the play button and the player callbacks. When the player reports
 * ready, onInitFinish keeps it and, if no video id is known yet, runs a YouTube Data API search on
 * a background thread for a live video that matches the configured query and the device's region
 * and language. Three state methods toggle the player, its container, the top panels and the play
 * button; each posts its work to the UI thread because the search thread also calls them. API
 * requests carry the package name and a SHA-1 hash of its signing certificate as headers.
 */
package com.ixritec.common.gui.components

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import com.google.api.client.http.HttpRequest
import com.google.api.client.http.HttpRequestInitializer
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.JsonFactory
import com.google.api.client.json.jackson2.JacksonFactory
import com.google.api.services.youtube.YouTube
import com.google.common.io.BaseEncoding
import com.ixritec.common.R
import com.ixritec.common.config.AppConfig
import com.ixritec.common.gui.base.BaseActivity
import com.ixritec.common.util.appName
import com.ixritec.common.util.helpers.hide
import com.ixritec.common.util.helpers.reportEventMetric
import com.ixritec.common.util.helpers.show
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import java.io.IOException
import java.security.GeneralSecurityException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

class YoutubePlayerComponent : BasePlayerComponent() {
    companion object {
        /**
         * These values are read from AppConfig once, when the class is first used, and are shared
         * by every instance.
         */
        private val youtubeApiKey = AppConfig.youtubeStream.youtubeApiKey
        private val youtubeRequest = AppConfig.youtubeStream.request
        private val JSON_FACTORY: JsonFactory = JacksonFactory.getDefaultInstance()
    }

    private var youTubeView: YouTubePlayerView? = null
    private var player: YouTubePlayer? = null

    override fun attach(activity: Activity, view: View, savedInstanceState: Bundle?) {
        super.attach(activity, view, savedInstanceState)
        // The cast throws if the view with this id is not a YouTubePlayerView; the view follows
        // the activity lifecycle only when the host is a BaseActivity.
        youTubeView = findViewById(R.id.youtubeHeader) as YouTubePlayerView
        (activity as? BaseActivity)?.lifecycle?.addObserver(youTubeView!!)

        // The play button starts the found video; only setPlayerInitedState shows it, after a
        // video id exists.
        findParentViewById(gift.freecards.lol.R.id.ivPlay)?.setOnClickListener { setPlayerStartState() }
        youTubeView?.addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
            override fun onReady(youTubePlayer: YouTubePlayer) {
                // The ready callback hands the player to onInitFinish, which starts the search or
                // restores the saved state.
                this@YoutubePlayerComponent.onInitFinish(youTubePlayer)
            }

            override fun onError(youTubePlayer: YouTubePlayer, error: PlayerConstants.PlayerError) {
                super.onError(youTubePlayer, error)
                this@YoutubePlayerComponent.setPlayerErrorState()
            }
        })
    }

    override fun detach() {
        super.detach()
        // Only the view reference is cleared; player keeps its last value.
        youTubeView = null
    }

    override val playerName = "youtube"

    override fun stop() {
        player?.pause()
    }

    /**
     * Ready state: the player and its container are hidden, and the top panels and play button are
     * shown so the user can start the video.
     */
    private fun setPlayerInitedState() {
        activity?.runOnUiThread {
            reportEventMetric("youtube_play_enabled")
            youTubeView!!.hide()
            findParentViewById(R.id.playerContainer)?.hide()
            findParentViewById(R.id.panel_top)?.show()
            findParentViewById(R.id.panelTop)?.show()
            findParentViewById(gift.freecards.lol.R.id.ivPlay)?.show()
        }
    }

    /**
     * Playing state, the reverse of the ready state, then loading from position 0.
     */
    private fun setPlayerStartState() {
        activity?.runOnUiThread {
            reportEventMetric("youtube_play_pressed")
            youTubeView!!.show()
            findParentViewById(R.id.playerContainer)?.show()
            findParentViewById(R.id.panel_top)?.hide()
            findParentViewById(R.id.panelTop)?.hide()
            findParentViewById(gift.freecards.lol.R.id.ivPlay)?.hide()
            try {
                // If player is still null or loading fails, the exception is swallowed and the
                // views stay switched to the playing layout.
                videoId?.let { player!!.loadVideo(it, 0F) }
            } catch (e: Exception) {
                return@runOnUiThread
            }
        }
    }

    /**
     * Like the ready state, but the play button stays hidden, so the user cannot start playback
     * from here.
     */
    private fun setPlayerErrorState() {
        activity?.runOnUiThread {
            youTubeView!!.hide()
            findParentViewById(R.id.playerContainer)?.hide()
            findParentViewById(R.id.panel_top)?.show()
            findParentViewById(R.id.panelTop)?.show()
            findParentViewById(gift.freecards.lol.R.id.ivPlay)?.hide()
        }
    }

    fun onInitFinish(youTubePlayer: YouTubePlayer) {
        // With no activity, the component returns without setting initialized.
        if (activity == null) return
        initialized = true
        player = youTubePlayer

        youTubePlayer.addListener(object : AbstractYouTubePlayerListener() {
            override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState) {
                // PAUSED with a known video returns to the ready state so the play button
                // reappears; other states, such as BUFFERING, leave playing unchanged.
                if (state == PlayerConstants.PlayerState.PLAYING) {
                    playing = true
                } else if (state == PlayerConstants.PlayerState.PAUSED) {
                    playing = false
                    if (videoId != null) {
                        this@YoutubePlayerComponent.setPlayerInitedState()
                    }
                }
            }
        })
        val resources = activity!!.resources
        // The country comes from the resource configuration and the language from the default JVM
        // locale; both narrow the search.
        val countryCode = resources.configuration.locale.country
        val languageCode = Locale.getDefault().language
        // The search runs only while videoId is null; once it is set, later ready events reuse it.
        if (videoId == null) {
            // The network call runs off the main thread; the state methods post their results back
            // to the UI thread.
            Thread(Runnable {
                try {
                    // Request a YouTube search for the desired live stream.
                    val searchQuery = youTubeService.search()
                        .list(listOf("snippet"))
                        .setKey(youtubeApiKey)
                        .setRelevanceLanguage(languageCode)
                        .setRegionCode(countryCode)
                        .setEventType("live")
                        .setQ(youtubeRequest)
                        .setType(listOf("video"))
                    val searchResponse = searchQuery.execute()

                    // Take the first live stream from the response.
                    videoId = searchResponse.items[0].id.videoId
                    setPlayerInitedState()
                } catch (e: Exception) {
                    setPlayerErrorState()
                    e.printStackTrace()
                }
            }).start()
        } else {
            // With a known video, the view state follows the flags, for example after reattaching
            // while playback was running.
            if (initialized && playing) {
                setPlayerStartState()
            } else if (initialized) {
                setPlayerInitedState()
            }
        }
    }

    /**
     * Each access builds a new transport and client; the initializer runs for every request, so
     * the signature hash is recomputed each time.
     */
    val youTubeService: YouTube
        @Throws(GeneralSecurityException::class, IOException::class)
        get() {
            val httpTransport = NetHttpTransport()
            return YouTube.Builder(httpTransport, JSON_FACTORY, object : HttpRequestInitializer {
                override fun initialize(request: HttpRequest) {
                    val packageName = activity!!.packageName
                    val sig = getSHA1(packageName)
                    request.headers["X-Android-Package"] = packageName
                    request.headers["X-Android-Cert"] = sig
                }
            }).setApplicationName(appName()).build()
        }

    /**
     * Returns the SHA-1 of the first signature only, as upper-case hex, because the loop returns
     * on its first pass; the result is null if the package or the algorithm is not found.
     */
    private fun getSHA1(packageName: String): String? {
        try {
            val info = activity!!.packageManager.getPackageInfo(
                packageName, PackageManager.GET_SIGNATURES
            )
            for (signature in info.signatures) {
                val md = MessageDigest.getInstance("SHA-1")
                md.update(signature.toByteArray())
                return BaseEncoding.base16().encode(md.digest())
            }
        } catch (e1: PackageManager.NameNotFoundException) {
            e1.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return null
    }
}
