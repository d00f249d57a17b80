/*
 * Robolectric tests of the stream player on the main screen, driven through the SignedIn helpers.
 * The Twitch test clicks play and reads the HTML the WebView was given through its shadow. It then
 * steps through the stream ids with the next and previous buttons, seeing each switch as evaluated
 * JavaScript. The YouTube test sets a YouTube stream type and takes the player's single component
 * by reflection. It then finishes that component's init with a proxy player and checks which views
 * the error state hides.
 */
package com.ixritec.common.gui.fragments

import android.view.View
import android.webkit.WebView
import com.ixritec.common.SignedIn
import com.ixritec.common.R
import com.ixritec.common.config.AppConfig
import com.ixritec.common.config.YoutubeStream
import com.ixritec.common.gui.base.BaseFragment
import com.ixritec.common.gui.components.YoutubePlayerComponent
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class StreamPlayerFragmentTest {
    @Test
    fun theTwitchPlayerLoadsTheStreamAndSwitches() {
        SignedIn.user()
        // The stream ids the launch gives with the profile.
        SignedIn.refreshProfile(listOf("alpha", "beta", "gamma"))
        val main = SignedIn.main().get()
        val play = main.findViewById<View>(R.id.ivPlay)
        SignedIn.waitFor { play.visibility == View.VISIBLE }

        play.performClick()
        val web = main.findViewById<WebView>(R.id.twitchHeader)
        SignedIn.waitFor { shadowOf(web).lastLoadDataWithBaseURL != null }
        val page = shadowOf(web).lastLoadDataWithBaseURL
        // The regex needs channel=alpha& and then a numeric width and height with no '>' between
        // them, so all three sit in one tag.
        assertEquals("https://player.twitch.tv/", page.baseUrl)
        // The page takes the player view's size and the first stream.
        assertTrue(page.data, Regex("channel=alpha&[^>]*width=\"\\d+\"\\s+height=\"\\d+\"").containsMatchIn(page.data))

        // Previous from the first id wraps to the last: from alpha, next gives beta, previous
        // gives alpha, and previous again gives gamma.
        listOf(R.id.twitchNextButton to "beta", R.id.twitchPrevButton to "alpha", R.id.twitchPrevButton to "gamma").forEach { (button, stream) ->
            main.findViewById<View>(button).performClick()
            // Before any script runs, the shadow gives null, so == true keeps waiting instead of
            // failing.
            SignedIn.waitFor { shadowOf(web).lastEvaluatedJavascript?.contains("'$stream'") == true }
        }
    }

    @Test
    fun aFailedYoutubeSearchShowsTheErrorState() {
        SignedIn.user()
        // What the profile gives a build that shows YouTube live video.
        AppConfig.streamType = YoutubeStream("", "")
        val main = SignedIn.main().get()
        val player = SignedIn.menu(main).childFragmentManager.findFragmentByTag(StreamPlayerFragment.TAG)!!
        // components is private to BaseFragment, so it is read by reflection; single() fails
        // unless exactly one component is held.
        val youtube = (BaseFragment::class.java.getDeclaredField("components").apply { isAccessible = true }
            .get(player) as List<*>).single() as YoutubePlayerComponent
        val view = { id: Int -> main.findViewById<View>(id).visibility }
        main.findViewById<View>(R.id.ivPlay).performClick()
        assertEquals(View.VISIBLE, view(R.id.youtubeHeader))

        // The player view is ready: the search for a live stream cannot reach the network here.
        youtube.onInitFinish(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(YouTubePlayer::class.java)) { _, method, _ ->
            if (method.returnType == Boolean::class.javaPrimitiveType) true else null
        } as YouTubePlayer)
        // The proxy answers true to every method returning a primitive boolean and null to all
        // others; after that init, the header is awaited to hide.
        SignedIn.waitFor { view(R.id.youtubeHeader) == View.GONE }
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), listOf(view(R.id.panelTop), view(R.id.playerContainer), view(R.id.ivPlay)))
        // streamType is shared app config, so it is cleared for the tests that follow.
        AppConfig.streamType = null
    }
}
