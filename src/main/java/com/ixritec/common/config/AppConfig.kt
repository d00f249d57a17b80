/*
 * Holds the app's process-wide settings in one mutable singleton: some flags are fixed from flavor
 * helpers, and the others are set at runtime from server data. streamInit picks the live-stream
 * source from a Twitch config or a build flag and may start preloading a Twitch player into the
 * shared TwitchStream. withdrawalInit derives the withdrawal flags from the user's pay systems.
 * The twitch and youtube accessors below only work once streamInit has stored a stream of the
 * matching type.
 */
package com.ixritec.common.config

import android.content.Context
import com.ixritec.common.BuildConfig
import com.ixritec.common.gui.IxriTecApplication
import com.ixritec.common.gui.components.TwitchPlayerComponent
import com.ixritec.common.network.models.profile.PaySystemDto
import com.ixritec.common.util.models.CashbackConfig
import com.ixritec.common.util.models.TwitchConfig
import com.ixritec.common.util.models.UserProfile
import com.ixritec.common.util.safeGet
import com.ixritec.common.util.helpers.isAmongus
import com.ixritec.common.util.helpers.isGpCodes
import com.ixritec.common.util.helpers.isLineage
import com.ixritec.common.util.helpers.isLol
import com.ixritec.common.util.helpers.isRoblox
import com.ixritec.common.util.helpers.isSteamCodes
import com.ixritec.common.util.helpers.isTf2
import com.ixritec.common.util.helpers.isValorant
import com.ixritec.common.util.helpers.isWarface
import com.ixritec.common.util.helpers.isWarships
import com.ixritec.common.util.helpers.isWot
import com.ixritec.common.util.helpers.isWt
import java.io.IOException

object AppConfig {

    /**
     * Overwritten by withdrawalInit from the profile's pay systems, as are requireAccount and
     * hasCodesWithdrawal.
     */
    var hasMultiserver = true

    var requireAccount = true

    var hasCodesWithdrawal = false

    val isDebug: Boolean = false

    val isWhiteApp: Boolean = isLineage || isGpCodes || isValorant

    val applicationId: String = "gift.freecards.lol"
    val googlePlayUri = "market://details?id=${applicationId}"
    val googlePlayUrl = "https://play.google.com/store/apps/details?id=${applicationId}"
    val googleApiClientId = "YOUR_GOOGLE_API_CLIENT_ID.apps.googleusercontent.com"


    var hasAdButton = false

    val hasFacebookLogin = false // Приложение без входа через аккаунт в FB.

    val hasOnboarding = isAmongus || isWot || isSteamCodes || isWarface ||
            isLol || isWarships || isWt

    var supportCashback: Boolean = false
    var supportCybersport: Boolean = false
    var supportBlackmarket: Boolean = false

    val shineEnabled = !isTf2 && !isRoblox

    var selectedPaySystem: PaySystemDto? = null

    var cashbackConfig: CashbackConfig? = null
    var offerwallTipVideoId: String? = null
    var adjoeMultiplier: Double? = null

    /**
     * Reads through twitchStream, so it needs the same precondition.
     */
    val twitchRequest: String
        get() = twitchStream.request

    val twitchClientId: String
        get() = twitchStream.twitchClientId

    var streamType: StreamType? = null

    val youtubeStream: YoutubeStream
        get() = streamType!! as YoutubeStream

    /**
     * Callers must only use this after streamInit stored a TwitchStream, because a null or YouTube
     * value fails the cast.
     */
    val twitchStream: TwitchStream
        get() = streamType!! as TwitchStream

    @Throws(IOException::class)
    fun streamInit(
        twitchConfig: TwitchConfig?,
        streamIds: List<String>? = null,
        context: Context = IxriTecApplication.context
    ) {
        // A non-empty Twitch config wins; otherwise the build flag gives a YouTube stream with
        // empty values; otherwise null clears any earlier stream.
        streamType = if (twitchConfig != null && twitchConfig.isNotEmpty()) {
            initTwitch(twitchConfig, streamIds).initHtmlData(context)
        } else if (BuildConfig.showYoutubeLiveVideo) {
            YoutubeStream("", "")
        } else {
            null
        }

        (streamType as? TwitchStream)?.apply {
            // Preloads only when asked to, with a non-empty list, a valid pointer, no load in
            // progress and no WebView yet. The flag is set before the preloader starts so that a
            // repeat call starts no second load.
            if (loadingOnAppStart && !streamsList.isNullOrEmpty() && streamsListPointer >= 0 &&
                !webViewStartLoading && webView == null
            ) {
                streamsList?.safeGet(streamsListPointer)?.let { stream ->
                    (streamType as? TwitchStream)?.webViewStartLoading = true
                    TwitchPlayerComponent.TwitchPreLoader(context, stream) { view ->
                        (streamType as? TwitchStream)?.let {
                            it.webView = view
                            it.loadingOnAppStart = view != null
                        }
                    }
                }
            }
        }
    }

    /**
     * An existing TwitchStream is updated through mergeData, not replaced. A new one starts at
     * pointer 0 when ids are given and at -1 without a list, and defaults to ad frequency 0 and no
     * loading at start.
     */
    private fun initTwitch(
        twitchConfig: TwitchConfig,
        streamIds: List<String>?
    ): TwitchStream =
        (streamType as? TwitchStream)?.mergeData(twitchConfig, streamIds) ?: TwitchStream(
            twitchClientId = twitchConfig.clientId!!,
            request = twitchConfig.request!!,
            adFrequency = twitchConfig.adFrequency ?: 0,
            streamsList = streamIds?.toMutableList(),
            streamsListPointer = if (streamIds != null) 0 else -1,
            loadingOnAppStart = twitchConfig.loadingOnAppStart ?: false
        )

    fun withdrawalInit(profile: UserProfile) {
        val paySystems = profile.paySystemList ?: listOf()
        // For example, two pay systems give true, while one or none give false.
        hasMultiserver = paySystems.size > 1
        hasCodesWithdrawal = paySystems.any { it.discrete }
        // A psId of -1 leaves requireAccount unchanged; an id missing from the list sets it to
        // false.
        if (profile.psId != -1L) {
            requireAccount = paySystems.firstOrNull {
                it.id == profile.psId
            }?.gameNameRequired ?: false
        }
    }
}
