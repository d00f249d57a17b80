/*
 * Wraps the app's Retrofit API and a few direct HTTP fetches in functions that turn thrown
 * exceptions into null instead of letting them reach callers. Most endpoints go through safetyCall
 * or safetyListCall and return the raw Retrofit Response, or null when no response was obtained.
 * checkedBody and checkedNoDialogBody then unwrap a successful body, and checkedBody can also show
 * an error dialog. Twitch and Steam data are read with plain URL connections and parsed with the
 * shared Gson instance into JsonObject. Sign-up, tracking and Facebook login read the advertising
 * id through getAdvertsingId, whose failures also become null.
 */
package com.ixritec.common.network

import android.app.Activity
import android.content.Context
import android.provider.Settings
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.ixritec.common.config.AppConfig
import com.ixritec.common.config.WrongBlackmarketTryConfigException
import com.ixritec.common.gui.IxriTecApplication
import com.ixritec.common.gui.util.dialogs.showResponseErrorDialog
import com.ixritec.common.network.models.AuthorizeResponseDto
import com.ixritec.common.network.models.BonusCodeUseResponseDto
import com.ixritec.common.network.models.CashbackResponseDto
import com.ixritec.common.network.models.CodeResponseDto
import com.ixritec.common.network.models.DeviceInfoBody
import com.ixritec.common.network.models.EventsResponseDto
import com.ixritec.common.network.models.PromoTrackResponseDto
import com.ixritec.common.network.models.base.BaseResponse
import com.ixritec.common.network.models.blackmarket.BlackmarketResponse
import com.ixritec.common.network.models.blackmarket.BlackmarketTryRequest
import com.ixritec.common.network.models.chest.ChestInfoDto
import com.ixritec.common.network.models.chest.ChestResultDto
import com.ixritec.common.network.models.cybersport.CybersportStartRequest
import com.ixritec.common.network.models.cybersport.CybersportUserResponse
import com.ixritec.common.network.models.profile.PaySystemDto
import com.ixritec.common.network.models.profile.UserResponseDto
import com.ixritec.common.network.models.steam.SkinsResponse
import com.ixritec.common.network.models.withdrawal.FbAuthCredentials
import com.ixritec.common.network.models.withdrawal.FbAuthRequest
import com.ixritec.common.network.models.withdrawal.WithdrawalRequest
import com.ixritec.common.network.models.withdrawal.WithdrawalResponseDto
import com.ixritec.common.util.IxriTecUtil
import com.ixritec.common.util.parseErrorBodyAsResponseOrNull
import com.ixritec.common.util.preferences.Preferences
import com.ixritec.common.util.preferences.UserPreferences
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response
import timber.log.Timber

object Network {
    /**
     * Error type that cashbackIsNotStarted compares with the exception type parsed from a failed
     * response's error body.
     */
    private const val NOT_STARTED = "CASHBACK_IS_NOT_STARTED_EXCEPTION"
    /**
     * getSteamSkins fills %1$d with the start offset and %2$d with the page size.
     */
    private const val STEAM_SKINS_URL = "https://steamcommunity.com/market/search/render/?query=&start=%1\$d&count=%2\$d&search_descriptions=0&sort_column=popular&sort_dir=desc&appid=730&norender=1"
    /**
     * getSteamSkinCostByCurrency fills %1$s with the currency number as text and %2$s with the
     * market hash name.
     */
    private const val STEAM_SKIN_COST_URL = "https://steamcommunity.com/market/priceoverview/?currency=%1\$s&appid=730&market_hash_name=%2\$s"
    /**
     * The host comes from the twitch.host system property and falls back to the default. It is
     * read once, when Network is first initialized. %1$s takes the game query and %2$s the
     * language.
     */
    private val TWITCH_SEARCH_STREAM_URL = System.getProperty("twitch.host", "https://api.twitch.tv/") + "kraken/streams?game=%1\$s&limit=100&language=%2\$s"


    /**
     * A single Api instance, created on first use of Network and shared by every wrapper below.
     */
    private val api: Api = Api.create()

    /**
     * Any Exception thrown while making the call or converting its result is logged and turned
     * into null. Null therefore means no HTTP response at all. A non-2xx reply still comes back as
     * a Response whose isSuccessful is false.
     */
    internal suspend fun <T : BaseResponse> safetyCall(call: suspend () -> Response<T>): Response<T>? {
        return try {
            call()
        } catch (e: Exception) {
            Timber.e("Network error $e")
            null
        }
    }

    /**
     * Same contract as safetyCall, for endpoints whose body is a List, since List<T> does not meet
     * safetyCall's BaseResponse bound.
     */
    internal suspend fun <T : BaseResponse> safetyListCall(call: suspend () -> Response<List<T>>): Response<List<T>>? {
        return try {
            call()
        } catch (e: Exception) {
            Timber.e("Network error $e")
            null
        }
    }

    /**
     * A successful response gives false without touching the body. Otherwise the error body is
     * read as a string and parsed. It is true only when the parsed exception type equals
     * NOT_STARTED. A missing or unparsable body yields a null type and so false. An OkHttp error
     * body can be read only once, so this consumes it.
     */
    fun <T : BaseResponse> Response<T>.cashbackIsNotStarted(): Boolean =
            if (isSuccessful) false
            else {
                val responseBody = errorBody()
                val responseBodyString = responseBody?.string()
                val errorResponse = responseBodyString?.parseErrorBodyAsResponseOrNull()
                val type = errorResponse?.exception?.type
                type == NOT_STARTED
            }

    /**
     * Three cases: null, meaning the call threw; a 2xx response with a body, which returns that
     * body; anything else, such as a non-2xx reply or an empty body. Only the first and third show
     * the dialog, and only when showErrorDialog is true. Both of those return null.
     */
    fun <T : BaseResponse> Response<T>?.checkedBody(activity: Activity,
                                                    showErrorDialog: Boolean = true): T? =
            when {
                this == null -> {
                    if (showErrorDialog) showResponseErrorDialog(activity, this)
                    null
                }
                isSuccessful && body() != null ->
                    body()
                else -> {
                    if (showErrorDialog) showResponseErrorDialog(activity, this)
                    null
                }
            }

    /**
     * Returns the body only for a non-null 2xx response that has one, and never shows any UI.
     */
    fun <T : BaseResponse> Response<T>?.checkedNoDialogBody(context: Context): T? =
            if (this != null && isSuccessful && body() != null)
                body()
            else null

    /**
     * Null tokens are sent as empty strings.
     */
    suspend fun auth(syncToken: String?, idToken: String?): Response<AuthorizeResponseDto>? =
            safetyCall { api.auth(syncToken.orEmpty(), idToken.orEmpty()) }

    /**
     * Argument order differs from auth: the Facebook token comes first, then the FCM token, and
     * the advertising id is read at call time.
     */
    suspend fun fbAuth(idToken: String, syncToken: String?): Response<AuthorizeResponseDto>? =
            safetyCall { api.facebookAuth(FbAuthRequest(FbAuthCredentials(idToken, syncToken.orEmpty(), getAdvertsingId()))) }


    suspend fun acceptAgreement(): Response<BaseResponse>? =
            safetyCall { api.acceptAgreement() }

    suspend fun cybersportStart(request: CybersportStartRequest): Response<CybersportUserResponse>? =
            safetyCall { api.cybersportStart(request) }

    suspend fun cybersportTop(): Response<List<CybersportUserResponse>>? =
            safetyListCall { api.cybersportTop() }

    suspend fun cybersportStreams(): Response<List<CybersportUserResponse>>? =
            safetyListCall { api.cybersportStreams() }

    /**
     * Only discrete pay systems that need no game name may be queried. Otherwise
     * WrongBlackmarketTryConfigException is thrown before any request, outside safetyCall, so the
     * caller gets the exception rather than null.
     */
    suspend fun blackmarketInfo(ps: PaySystemDto): Response<BlackmarketResponse>? =
            when {
                !ps.discrete || ps.gameNameRequired -> throw WrongBlackmarketTryConfigException
                else ->
                    safetyCall { api.blackmarketInfo(ps.id) }
            }


    /**
     * Same guard as blackmarketInfo, thrown before the request body is built.
     */
    suspend fun blackmarketTry(ps: PaySystemDto): Response<BlackmarketResponse>? =
            when {
                !ps.discrete || ps.gameNameRequired -> throw WrongBlackmarketTryConfigException
                else ->
                    safetyCall { api.blackmarketTry(BlackmarketTryRequest(ps.id)) }
            }

    suspend fun cashbackState(): Response<CashbackResponseDto>? =
            safetyCall { api.cashbackState() }

    suspend fun cashbackStart(): Response<CashbackResponseDto>? =
            safetyCall { api.cashbackStart() }

    suspend fun cashbackTake(): Response<CashbackResponseDto>? =
            safetyCall { api.cashbackTake() }

    /**
     * With the defaults, the request has a null beforeId and success false, passed by name to the
     * Api method.
     */
    suspend fun getWithdrawals(beforeId: Int? = null, success: Boolean = false): Response<WithdrawalResponseDto>? =
            safetyCall { api.getWithdrawals(beforeId = beforeId, success = success) }

    suspend fun getChestInfo(): Response<ChestInfoDto>? =
            safetyCall { api.getChestInfo() }

    suspend fun sendChestAttempt(): Response<ChestResultDto>? =
            safetyCall { api.sendChestAttempt() }

    suspend fun useBonusCode(code: String): Response<BonusCodeUseResponseDto>? =
            safetyCall { api.useBonusCode(code) }

    /**
     * readEvents defaults to true, and a null getBlacklist is passed to the Api as given.
     */
    suspend fun getProfile(readNews: Boolean, getBlacklist: Boolean?, readEvents: Boolean? = true): Response<UserResponseDto>? =
            safetyCall { api.getProfile(readNews, getBlacklist, readEvents) }

    suspend fun getEvents(beforeId: Long?): Response<EventsResponseDto>? =
            safetyCall { api.getEvents(beforeId) }

    /**
     * Reads the stored play referrer, builds the device info with the advertising id, updates the
     * stored user, then posts. A null referrer is sent as an empty string.
     */
    suspend fun signUp(params: Map<String, String>): Response<UserResponseDto>? {
        val referer = Preferences.playReferrer.getSafeString()

        val deviceInfoBody = DeviceInfoBody.create().apply {
            advertisingId = Network.getAdvertsingId()
        }

        // clearing from prev session
        val user = UserPreferences.user.getUser()
        // This runs only when a user is already stored. Only gameName is replaced, with null when
        // params has no "gname" key. The user is saved before the request, so the change stays
        // even if sign-up then fails.
        user?.let {
            Timber.i("clearing userProfile data in UserPreferences")
            it.gameName = params["gname"]
            UserPreferences.user.putUser(it)
        }

        return safetyCall { api.signUp(deviceInfoBody, referer.orEmpty(), params) }
    }

    suspend fun takeWithdrawalCode(id: Long): Response<CodeResponseDto>? =
            safetyCall { api.takeWithdrawalCode(id) }

    suspend fun activateWithdrawalCode(id: Long): Response<CodeResponseDto>? =
            safetyCall { api.activateWithdrawalCode(id) }

    suspend fun createWithdrawal(withdrawalRequest: WithdrawalRequest): Response<WithdrawalResponseDto>? =
            safetyCall { api.createWithdrawal(withdrawalRequest) }

    /**
     * error starts true, so any exception yields false. It returns true only when the request
     * completed with a 2xx status.
     */
    suspend fun saveAndroidTracking(referrer: String?): Boolean {
        var error = true
        try {
            // A null referrer makes URLEncoder.encode throw, so the method returns false without
            // sending anything.
            val encodedReferrer = URLEncoder.encode(referrer, "UTF-8")
            val advertisingId = getAdvertsingId()
            // The Android id is read only when the advertising id is null. The server therefore
            // gets either the advertising id with an empty Android id, or an empty advertising id
            // with the Android id (empty too if that lookup returns null).
            val androidId = if (advertisingId == null) {
                // use it only if failed to get AdvertisingId
                Settings.Secure.getString(IxriTecApplication.context.contentResolver,
                        Settings.Secure.ANDROID_ID)
            } else null
            Timber.i("send save tracking request to server")
            val result = api.saveAndroidTracking(advertisingId.orEmpty(), androidId.orEmpty(), encodedReferrer)
            Timber.i("sending save tracking to server request isSuccessful: %s", result.isSuccessful.toString())
            error = !result.isSuccessful
        } catch (e: Exception) {
            Timber.e(e, "Error at save track referrer")
        }
        return !error
    }

    /**
     * Null on an exception, a non-2xx status, or a body without a url.
     */
    suspend fun getDirectLink(url: String): String? {
        var link: String? = null
        try {
            val response = api.getDirectLink(url)
            link = if (response.isSuccessful) {
                response.body()?.url
            } else null
        } catch (e: Exception) {
            Timber.e("PromoOffer can't open promo cause $e")
        }
        return link
    }

    /**
     * Returns the parsed body on a 2xx status, and null on any other status or any exception.
     */
    suspend fun completeTrackedPromo(trackingId: Int): PromoTrackResponseDto? {
        var response: PromoTrackResponseDto? = null
        try {
            val result = api.completeTrackedPromo(trackingId)
            response = if (result.isSuccessful) {
                result.body()
            } else null
        } catch (e: Exception) {
            Timber.e("PromoOffer can't complete track with $e")
        }
        return response
    }

    /**
     * Keeps the text after the last '/', so "a/b/chan" gives "chan". With no slash, lastIndexOf
     * gives -1, the index becomes 0 and the whole string is returned.
     */
    private fun CybersportUserResponse.mapToUserName(): String {
        val index = channelUrl.lastIndexOf('/') + 1
        return channelUrl.substring(index)
    }

    /**
     * Names from the app's own stream list come first, when cybersport is supported, and Twitch
     * names are appended after them. If the Twitch request fails the whole result is null, and the
     * already collected names are dropped.
     */
    suspend fun getFilteredStreams(language: String): List<String>? {
        val list = mutableListOf<String>()

        if (AppConfig.supportCybersport) {
            val safeStreams = cybersportStreams()?.body()
            if (!safeStreams.isNullOrEmpty()) {
                val hasSubscribedStream = safeStreams
                        .any { it.uid == IxriTecUtil.twitchChannel?.uid }

                // When the subscribed channel's uid is among the streams, its entries go first and
                // the rest follow, both in server order. Otherwise the names are shuffled anew on
                // each call.
                if (hasSubscribedStream) {
                    val subscribed = safeStreams.filter { it.uid == IxriTecUtil.twitchChannel?.uid }
                    val other = safeStreams.filter { it.uid != IxriTecUtil.twitchChannel?.uid }
                            .toMutableList()
                    other.addAll(0, subscribed)
                    list.addAll(other.map { it.mapToUserName() })
                } else {
                    list.addAll(safeStreams.map { it.mapToUserName() }.shuffled())
                }
            }
        }

        val twitchClientId = AppConfig.twitchClientId
        val twitchRequest = AppConfig.twitchRequest

        val response = getTwitchStreams(twitchClientId, twitchRequest, language) ?: return null
        // Keeps only streams whose channel object has a "mature" key set to false, so a missing
        // key drops the stream. The rest are sorted by viewers, descending, with a missing count
        // taken as 0. Viewers 50, missing and 200 come out as 200, 50, 0. Channels without a name
        // are skipped.
        val result = response.getAsJsonArray("streams")
                .filter(JsonElement::isJsonObject)
                .map(JsonElement::getAsJsonObject)
                .filter { it.has("channel") && it["channel"].run { isJsonObject && asJsonObject.has("mature") && !asJsonObject["mature"].asBoolean } }
                .sortedByDescending { if (it.has("viewers")) it["viewers"].asInt else 0 }
                .mapNotNull { it["channel"].asJsonObject.let { obj -> if (obj.has("name")) obj["name"].asString else null } }

        list.addAll(result)
        return list
    }

    /**
     * Runs on Dispatchers.IO. Reading inputStream sends the request with the Client-ID header. Any
     * failure, including an HTTP error status that makes inputStream throw, returns null.
     */
    suspend fun getTwitchStreams(twitchClientId: String, query: String, language: String): JsonObject? = withContext(Dispatchers.IO) {
        try {
            val url = URL(String.format(TWITCH_SEARCH_STREAM_URL, query, language))
            with(url) {
                val connection = openConnection()
                connection.setRequestProperty("Client-ID", twitchClientId)
                val inputStream = connection.inputStream
                val inputStreamReader = InputStreamReader(inputStream)
                IxriTecUtil.gson.fromJson(inputStreamReader, JsonObject::class.java)
            }
        } catch (e: Exception) {
            Timber.e("can't load twitch stream list cause $e")
            null
        }
    }

    /**
     * Fetches one page of market search results and parses results_html into SkinsResponse,
     * passing the requested currency to the parser. Any exception returns null.
     */
    suspend fun getSteamSkins(start: Int = 0, count: Int = 10, currency: Int? = null)
            : SkinsResponse? = withContext(Dispatchers.IO) {
        try {
            val url = URL(String.format(STEAM_SKINS_URL, start, count))
            with(url) {
                var connection = openConnection()

                // redirect to right currency if needed
                if (currency != null && currency != 1) {
                    Timber.i("we need another currency: %s", currency.toString())
                    val cookieList = connection.headerFields["Set-Cookie"]
                    cookieList
                            ?.firstOrNull { it.startsWith("steamCurrencyId=") }
                            ?.let {
                                // "steamCurrencyId=5; path=/" splits to "5" and then 5. A
                                // non-numeric value throws and ends in the outer catch with null.
                                val steamCurrency = it.split('=')[1].split(';')[0].toInt()
                                if (steamCurrency != currency) {
                                    Timber.i("will refetch with specified currency id: %s steamCurrency: %s",
                                            currency.toString(), steamCurrency.toString())
                                    connection = openConnection()
                                    connection.addRequestProperty("cookie", "steamCurrencyId=$currency")
                                }
                            }
                }
                // URLConnection.connect does nothing on a connection that is already connected, so
                // the kept first connection is not sent twice.
                connection.connect()

                val response = connection.inputStream

                val reader = InputStreamReader(response, Charsets.UTF_8)
                val json = IxriTecUtil.gson.fromJson(reader, JsonObject::class.java)

                // errors is true only when "error" is a primitive that reads as false. A missing
                // key leaves it false.
                val errors = json.has("error") && json["error"].isJsonPrimitive &&
                        !json["error"].asBoolean
                // A SkinsResponse is built only when "success" is true, "results_html" is a
                // primitive and errors is false. Otherwise the result is null.
                if (json.has("success") && json["success"].isJsonPrimitive && json["success"].asBoolean &&
                        json.has("results_html") && json["results_html"].isJsonPrimitive && !errors) {
                    val htmlResponse = json["results_html"].asString
                    SkinsResponse.fromHtmlResponse(htmlResponse, currency)

                } else null
            }
        } catch (e: Exception) {
            Timber.e(e, "can't load steam skin cause")
            null
        }
    }

    //region steam skins utils
    internal fun getSteamSkinCostByCurrency(marketHashName: String, currency: Int): String? {
        // Not suspending and with no dispatcher switch, so the blocking I/O runs on the caller's
        // thread. Returns lowest_price as the text Steam sends, or null.
        var cost: String? = null
        try {
            val url = URL(String.format(STEAM_SKIN_COST_URL, currency.toString(), marketHashName))
            // A connection that is not an HttpURLConnection returns null before connecting.
            val connection = url.openConnection() as? HttpURLConnection ?: return null
            connection.connect()

            val reader = InputStreamReader(connection.inputStream, Charsets.UTF_8)
            val json = IxriTecUtil.gson.fromJson(reader, JsonObject::class.java)

            // "success" is read without a primitive check. A non-primitive value throws, is
            // caught, and leaves cost null.
            if (json.has("success") && json["success"].asBoolean && json.has("lowest_price")) {
                cost = json["lowest_price"].asString
            }
        } catch (e: Exception) {
            Timber.e("can't load steam skin cost cause $e")
        }
        return cost
    }
    //endregion

    internal fun getAdvertsingId(): String? {
        // AdvertisingIdClient makes a blocking lookup through the application context. Any failure
        // gives null, and the returned id can itself be null.
        return try {
            val advertisingInfo = AdvertisingIdClient.getAdvertisingIdInfo(IxriTecApplication.context)
            advertisingInfo.id
        } catch (e: Exception) {
            Timber.e("getAdvertisingId error: $e")
            null
        }
    }
}
