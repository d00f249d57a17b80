package com.ixritec.common.network

import com.ixritec.common.network.models.blackmarket.BlackmarketTryRequest
import com.ixritec.common.network.models.cybersport.CybersportStartRequest
import com.ixritec.common.network.models.profile.PaySystemDto
import com.ixritec.common.network.models.withdrawal.FbAuthCredentials
import com.ixritec.common.network.models.withdrawal.FbAuthRequest
import com.ixritec.common.network.models.withdrawal.WithdrawalRequest

object Network {

    /**
     * Falls back to an empty string when no advertising id is stored, so callers never see null
     * and requests still carry a value.
     */
    val advertsingId: String
        get() = PrefsManager.getSharedPrefs().advertisingId ?: ""

    suspend fun auth(fcmToken: String, googleIdToken: String) = api.auth(fcmToken, googleIdToken)
    /**
     * Argument order differs from auth: the Facebook token comes first, then the FCM token, and
     * the stored advertising id is read at call time.
     */
    suspend fun fbAuth(facebookIdToken: String, fcmToken: String) = api.facebookAuth(FbAuthRequest(FbAuthCredentials(facebookIdToken, fcmToken, advertsingId)))
    suspend fun acceptAgreement() = api.acceptAgreement()

    suspend fun cybersportTop() = api.cybersportTop()
    suspend fun cybersportStreams() = api.cybersportStreams()
    suspend fun cybersportStart(request: CybersportStartRequest) = api.cybersportStart(request)

    /**
     * Only the pay system id is sent, so other fields of the dto do not affect the request.
     */
    suspend fun blackmarketInfo(ps: PaySystemDto) = api.blackmarketInfo(ps.id)
    suspend fun blackmarketTry(ps: PaySystemDto) = api.blackmarketTry(BlackmarketTryRequest(ps.id))

    suspend fun cashbackStart() = api.cashbackStart()
    suspend fun cashbackState() = api.cashbackState()
    suspend fun cashbackTake() = api.cashbackTake()

    suspend fun createWithdrawal(withdrawalRequest: WithdrawalRequest) = api.createWithdrawal(withdrawalRequest)
    suspend fun activateWithdrawalCode(id: Long) = api.activateWithdrawalCode(id)
}
