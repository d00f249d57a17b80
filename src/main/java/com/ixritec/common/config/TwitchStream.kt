/*
 * Holds Twitch player settings and mutable playback state: a list of stream ids with a pointer
 * into it, the player HTML read from assets, and a WebView paired with a callback. Setting either
 * the WebView or the callback passes the WebView to the callback, so they can be set in either
 * order. mergeData builds a fresh instance from a TwitchConfig, carries over the HTML, WebView and
 * flags, and moves the pointer onto the new id list.
 */
package com.ixritec.common.config

import android.content.Context
import android.os.Bundle
import android.webkit.WebView
import com.ixritec.common.util.models.TwitchConfig
import java.io.IOException
import kotlin.text.Charsets

data class TwitchStream(
    val twitchClientId: String,
    val request: String,
    val adFrequency: Int,
    var streamsList: List<String>? = null,
    var streamsListPointer: Int = -1,
    var htmlData: String = "",
    var loadingOnAppStart: Boolean = false,
    var webViewStartLoading: Boolean = false,
) : StreamType() {
    var webView: WebView? = null
        set(value) {
            field = value
            // Fires even when the new value is null, so the listener also learns that the WebView
            // was cleared.
            webViewLoadingCallback?.invoke(value)
        }

    var webViewBundle: Bundle? = null

    var webViewLoadingCallback: ((WebView?) -> Unit)? = null
        set(value) {
            field = value
            // Passes an existing WebView to a newly set callback; nothing fires while webView is
            // null.
            webView?.let { value?.invoke(it) }
        }

    @Throws(IOException::class)
    fun initHtmlData(context: Context) = apply {
        // Reads the whole asset into memory as UTF-8; a missing asset throws IOException.
        htmlData = context.assets.open("html/twitchPlayer.html").use { it.readBytes() }
            .toString(Charsets.UTF_8)
    }

    fun mergeData(
        twitchConfig: TwitchConfig, streamIds: List<String>?
    ): TwitchStream {
        val list = streamsList.orEmpty()
        // The !! operators throw if clientId or request is null.
        val newStream = TwitchStream(
            twitchClientId = twitchConfig.clientId!!,
            request = twitchConfig.request!!,
            adFrequency = twitchConfig.adFrequency ?: 0,
        )
        newStream.htmlData = htmlData
        newStream.loadingOnAppStart = loadingOnAppStart
        // The callback is still null here, so nothing fires; setting the callback two lines below
        // passes it the WebView.
        newStream.webView = webView
        newStream.webViewStartLoading = webViewStartLoading
        newStream.webViewLoadingCallback = webViewLoadingCallback
        if (streamIds == null) {
            newStream.streamsList = list.toMutableList()
            // With null streamIds, the new instance keeps a copy of the old list and its pointer.
            newStream.streamsListPointer = streamsListPointer
        } else {
            // Keep the current stream selected if it is still present in the new list
            if (list.isNotEmpty()
                && list.size > streamsListPointer
                && streamsListPointer >= 0
                && streamIds.contains(list[streamsListPointer])
            ) {
                newStream.streamsList = streamIds.toMutableList()
                // Example: old list [a,b,c] with pointer 2 and new ids [c,a] gives pointer 0.
                newStream.streamsListPointer = streamIds.indexOf(list[streamsListPointer])
            } else {
                val size = streamIds.size
                newStream.streamsList = streamIds.toMutableList()
                // Otherwise selection resets to the first id, or -1 if the list is empty, and
                // loadingOnAppStart is read from config.
                newStream.streamsListPointer = if (size > 0) 0 else -1
                newStream.loadingOnAppStart = twitchConfig.loadingOnAppStart ?: false
            }
        }
        return newStream
    }
}
