/*
 * Declares the app's HTTP endpoints as suspend Retrofit methods and builds the client that serves
 * them. create() wires an OkHttp client whose first interceptor appends the stored session value
 * and the device language to requests bound for the API host. A Chuck interceptor then records the
 * traffic, and a Gson converter turns bodies into the DTO types. Each method returns a Retrofit
 * Response, so callers check the HTTP status and read the body themselves. The host comes from the
 * api.host system property and falls back to a fixed default.
 */
package com.ixritec.common.network

import com.ixritec.common.gui.IxriTecApplication
import com.ixritec.common.network.models.AuthorizeResponseDto
import com.ixritec.common.network.models.BonusCodeUseResponseDto
import com.ixritec.common.network.models.CashbackResponseDto
import com.ixritec.common.network.models.CodeResponseDto
import com.ixritec.common.network.models.DeviceInfoBody
import com.ixritec.common.network.models.DirectLinkResponseDto
import com.ixritec.common.network.models.EventsResponseDto
import com.ixritec.common.network.models.PromoTrackResponseDto
import com.ixritec.common.network.models.base.BaseResponse
import com.ixritec.common.network.models.blackmarket.BlackmarketResponse
import com.ixritec.common.network.models.blackmarket.BlackmarketTryRequest
import com.ixritec.common.network.models.chest.ChestInfoDto
import com.ixritec.common.network.models.chest.ChestResultDto
import com.ixritec.common.network.models.cybersport.CybersportStartRequest
import com.ixritec.common.network.models.cybersport.CybersportUserResponse
import com.ixritec.common.network.models.profile.UserResponseDto
import com.ixritec.common.network.models.withdrawal.FbAuthRequest
import com.ixritec.common.network.models.withdrawal.WithdrawalRequest
import com.ixritec.common.network.models.withdrawal.WithdrawalResponseDto
import com.ixritec.common.util.preferences.Preferences
import com.readystatesoftware.chuck.ChuckInterceptor
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url
import java.util.Locale

interface Api {

    @POST(fbAuthorizePath) suspend fun facebookAuth(@Body fbAuthRequest: FbAuthRequest): Response<AuthorizeResponseDto>

    /**
     * The referrer is always sent as a query parameter, and every entry of params becomes a
     * further query parameter beside it.
     */
    @POST("$appPath/signup")
    suspend fun signUp(@Body deviceInfo: DeviceInfoBody, @Query("referrer") referrer: String, @QueryMap params: Map<String, String>): Response<UserResponseDto>

    @GET("track")
    suspend fun saveAndroidTracking(@Query("advertising_id") advertisingId: String, @Query("android_id") androidId: String, @Query("ref") referrer: String): Response<BaseResponse>

    @GET(authorizePath) suspend fun auth(@Query("fcm_token") fcmToken: String, @Query("id_token") googleIdToken: String): Response<AuthorizeResponseDto>

    /**
     * Retrofit leaves flags set to null out of the query, while readNews is always sent.
     */
    @GET("$appPath/account")
    suspend fun getProfile(@Query("read_news") readNews: Boolean, @Query("get_blacklist") getBlacklist: Boolean?, @Query("readEvents") readEvents: Boolean?): Response<UserResponseDto>

    /**
     * A null beforeId omits the before parameter.
     */
    @GET("$appPath/events")
    suspend fun getEvents(@Query("before") beforeId: Long?): Response<EventsResponseDto>

    @GET("$appPath/agreement/accept") suspend fun acceptAgreement(): Response<BaseResponse>

    @GET("$appPath/chest/info") suspend fun getChestInfo(): Response<ChestInfoDto>

    @GET("$appPath/chest/attempt") suspend fun sendChestAttempt(): Response<ChestResultDto>

    @GET("$appPath/bonus-code/use") suspend fun useBonusCode(@Query("code") code: String): Response<BonusCodeUseResponseDto>

    /**
     * Paths under offersTrackingPath get the session as sessionId instead of id_token, as chosen
     * in the interceptor.
     */
    @POST("$offersTrackingPath/{trackingId}/complete") suspend fun completeTrackedPromo(@Path("trackingId") trackingId: Int): Response<PromoTrackResponseDto>

    /**
     * The url argument replaces the relative path. An absolute URL on another host passes the
     * interceptor without session or language parameters.
     */
    @GET suspend fun getDirectLink(@Url url: String): Response<DirectLinkResponseDto>

    /**
     * Paths with a leading slash resolve from the host root, while paths without one are appended
     * to the base URL's path. With the default host, both land at the root.
     */
    @GET("/withdrawals/v2/blackmarket") suspend fun blackmarketInfo(@Query("paySystemId") paySystemId: Long): Response<BlackmarketResponse>

    @POST("/withdrawals/v2/blackmarket/try") suspend fun blackmarketTry(@Body request: BlackmarketTryRequest): Response<BlackmarketResponse>

    /**
     * limit is 50 when callers omit it, and a null beforeId drops the before parameter.
     */
    @GET("withdrawals/v2") suspend fun getWithdrawals(
        @Query("limit") limit: Int = 50,
        @Query("before") beforeId: Int?,
        @Query("success") success: Boolean
    ): Response<WithdrawalResponseDto>

    @POST("withdrawals/v2") suspend fun createWithdrawal(@Body withdrawalRequest: WithdrawalRequest): Response<WithdrawalResponseDto>

    @POST("withdrawals/v2/{id}/activate") suspend fun activateWithdrawalCode(@Path("id") id: Long): Response<CodeResponseDto>

    @POST("withdrawals/v2/{id}/take") suspend fun takeWithdrawalCode(@Path("id") id: Long): Response<CodeResponseDto>

    @POST("/cashback/start") suspend fun cashbackStart(): Response<CashbackResponseDto>

    @GET("/cashback") suspend fun cashbackState(): Response<CashbackResponseDto>

    @POST("/cashback/take") suspend fun cashbackTake(): Response<CashbackResponseDto>

    @POST("/twitch/start") suspend fun cybersportStart(@Body request: CybersportStartRequest): Response<CybersportUserResponse>

    @GET("/twitch/streams") suspend fun cybersportStreams(@Query("limit") limit: Int = 10): Response<List<CybersportUserResponse>>

    @GET("/twitch/tournament/top") suspend fun cybersportTop(): Response<List<CybersportUserResponse>>

    @GET("/twitch/streams/{id}") suspend fun cybersportGetStreamData(@Path("id") streamerId: String): Response<CybersportUserResponse>

    companion object {
        // Retrofit requires this base URL to end with a slash. The interceptor compares request
        // URLs against it as a plain string prefix.
        private val apiHost = System.getProperty("api.host", "https://api.freecards.example/")
        private const val appPath = "lol"
        private const val fbAuthorizePath = "${appPath}/auth"
        private const val authorizePath = "${appPath}/authorize"
        private const val offersTrackingPath = "offers/trackings"

        fun create(): Api {
            // Adds the session token and language to every request to the API host except the authorization ones
            val interceptor = object : Interceptor {
                override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
                    val originalRequest = chain.request()

                    // While no session is stored (null or blank), requests go out unchanged.
                    val sessionKey = Preferences.activeSessionId.getString()
                    val currentUrl = originalRequest.url().toString()

                    if (sessionKey.isNullOrBlank()) return chain.proceed(originalRequest)
                    // Requests to other hosts, such as absolute URLs passed to getDirectLink, are
                    // not given the session.
                    if (!currentUrl.startsWith(apiHost)) return chain.proceed(originalRequest)
                    // auth already carries its own id_token query parameter, so adding the session
                    // here would send that parameter twice.
                    if (currentUrl.contains("${apiHost}${authorizePath}")) return chain.proceed(originalRequest)
                    if (currentUrl.contains("${apiHost}${fbAuthorizePath}")) return chain.proceed(originalRequest)

                    // For example, a request to the host's offers/trackings/7/complete gets
                    // sessionId set to the session, while the host's lol/account gets id_token set
                    // to it.
                    val sessionKeyParameter: String =
                        if (currentUrl.contains("${apiHost}$offersTrackingPath")) "sessionId" else "id_token"

                    // lang is the default locale's language code, for example en on an English
                    // device.
                    val url = originalRequest.url().newBuilder()
                        .addQueryParameter(sessionKeyParameter, sessionKey)
                        .addQueryParameter("lang", Locale.getDefault().language)
                        .build()
                    return chain.proceed(originalRequest.newBuilder().url(url).build())
                }
            }

            val okHttp = OkHttpClient.Builder().run {
                // Interceptors run in the order added, so Chuck records each request after the
                // session and lang parameters are attached.
                addInterceptor(interceptor)
                addInterceptor(ChuckInterceptor(IxriTecApplication.context))
                build()
            }

            val retrofit = Retrofit.Builder().run {
                client(okHttp)
                // Gson parses response bodies into the declared types. Because each method returns
                // Response, a non-2xx status yields a Response with a null body instead of an
                // exception.
                addConverterFactory(GsonConverterFactory.create())
                baseUrl(apiHost)
                build()
            }

            return retrofit.create(Api::class.java)
        }
    }
}
