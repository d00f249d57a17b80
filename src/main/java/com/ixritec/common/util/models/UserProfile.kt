/*
 * Keeps the signed-in user's profile in memory and syncs it with a server response and with stored
 * preferences. updateFromResponse copies a UserResponseDto into the fields, keeping earlier values
 * where most optional parts are null. saveToSettings writes the scalar fields through
 * UserPreferences. loadFromSettings rebuilds a profile from those stored values, and hasInSettings
 * checks the keys it depends on first. The lists, bonusConfig, needUpdate and hasOffers live only
 * in memory and are neither saved nor loaded here.
 */
package com.ixritec.common.util.models

import android.content.SharedPreferences

import com.ixritec.common.network.models.profile.EventDto
import com.ixritec.common.network.models.profile.PaySystemDto
import com.ixritec.common.network.models.profile.UserResponseDto
import com.ixritec.common.network.models.withdrawal.WithdrawalDto
import com.ixritec.common.util.preferences.UserPreferences

class UserProfile {

    var userId: String? = null
    var refCode: String? = null
    var gameName: String? = null
    var gameUid: String? = null
    var minSumStr: String? = null // to withdrawal
    var balanceStr: String? = null
    var balance: Long? = null
    var gainedStr: String? = null
    var gainedRefStr: String? = null
    /**
     * The in-memory default is -1, but loadFromSettings falls back to 0 when no stored value is
     * found.
     */
    var psId: Long = -1L
    var nextFreeLotteryAttempt: Long? = null
    var userName: String? = null
    var iconUrl: String? = null
    var bonusConfig: BonusConfig? = null

    var needUpdate = false

    private var withdrawalList: List<WithdrawalDto>? = null
    var paySystemList: List<PaySystemDto>? = null
    var eventList: List<EventDto>? = null

    var hasOffers = false

    /**
     * Returns false only when the response has a pay-system list that is empty. By then the fields
     * above have already been updated, while userName, iconUrl and bonusConfig are left unchanged.
     * A null response.user throws here.
     */
    fun updateFromResponse(response: UserResponseDto): Boolean {
        if (response.gainedRef != null) {
            gainedRefStr = response.gainedRef
        }
        if (response.gainedMoney != null) {
            gainedStr = response.gainedMoney
        }
        // userId holds the numeric id as text, while refCode takes the user's userId string.
        userId = response.user!!.id.toString()
        refCode = response.user!!.userId
        balanceStr = response.user!!.balanceAsString
        balance = response.user!!.balance
        gameName = response.user!!.gameName
        gameUid = response.user!!.gameUid
        // For example, paySystemId null gives -1 here, which the pay-system block below may
        // replace.
        psId = response.user!!.paySystemId ?: -1
        nextFreeLotteryAttempt = response.nextFreeLotteryAttempt
        if (response.minimalSum != null) {
            minSumStr = response.minimalSum.toString()
        }
        // A null list keeps the previous one, but an empty list replaces it.
        withdrawalList = if (response.withdrawals != null) response.withdrawals else withdrawalList
        eventList = if (response.events != null) response.events else eventList

        if (response.ps != null) {
            if (response.ps!!.isEmpty()) {
                return false
            }
            paySystemList = response.ps
            // Only used when the server sent no paySystemId. For example, paySystemId null and ps
            // [id 5, id 8] give psId 5.
            if (response.user!!.paySystemId?.toInt() == null) {
                psId = paySystemList!![0].id
            }
        }
        if (response.userName != null) {
            userName = response.userName
        }
        if (response.iconUrl != null) {
            iconUrl = response.iconUrl
        }
        if (response.bonusConfig != null) {
            bonusConfig = response.bonusConfig
        }
        return true
    }

    /**
     * Both editor and balance must be non-null, or this throws a NullPointerException.
     */
    fun saveToSettings(editor: SharedPreferences.Editor?) {
        UserPreferences.userId.putString(editor!!, userId)
        UserPreferences.userRefCode.putString(editor, refCode)
        UserPreferences.gameName.putString(editor, gameName)
        UserPreferences.gameUid.putString(editor, gameUid)
        UserPreferences.minSum.putString(editor, minSumStr)
        UserPreferences.psId.putLong(editor, psId)

        UserPreferences.balanceStr.putString(editor, balanceStr)
        UserPreferences.balance.putLong(editor, balance!!)
        UserPreferences.gained.putString(editor, gainedStr)
        UserPreferences.gainedRef.putString(editor, gainedRefStr)
        UserPreferences.userName.putString(editor, userName)
        UserPreferences.iconUrl.putString(editor, iconUrl)

        // When there is no next attempt, the key is not written, so any earlier stored value
        // stays.
        if (nextFreeLotteryAttempt != null) {
            UserPreferences.millisToNextChest.putLong(editor, nextFreeLotteryAttempt!!)
        }
    }

    companion object {
        /**
         * Only scalar fields are restored. The lists and bonusConfig stay null until
         * updateFromResponse runs.
         */
        fun loadFromSettings(): UserProfile {
            val user = UserProfile()

            user.userId = UserPreferences.userId.getString()
            user.refCode = UserPreferences.userRefCode.getString()
            user.gameName = UserPreferences.gameName.getString()
            user.gameUid = UserPreferences.gameUid.getString()
            user.userName = UserPreferences.userName.getString()
            user.iconUrl = UserPreferences.iconUrl.getString()

            user.balanceStr = UserPreferences.balanceStr.getString()
            user.balance = UserPreferences.balance.getLong()
            user.gainedStr = UserPreferences.gained.getString()
            user.gainedRefStr = UserPreferences.gainedRef.getString()
            user.minSumStr = UserPreferences.minSum.getString()
            user.nextFreeLotteryAttempt = UserPreferences.millisToNextChest.getLong()
            // psId may be stored either as Int or as Long
            try {
                // Reading psId as Int can throw if it was stored as a Long, so the catch reads it
                // as Long. A missing value in either branch gives 0.
                user.psId = UserPreferences.psId.getInt()?.toLong() ?: 0L
            } catch (e: Exception) {
                user.psId = UserPreferences.psId.getLong() ?: 0L
            }
            return user
        }

        /**
         * userName, iconUrl, gameName and gameUid are not checked, so this can be true while those
         * keys are absent.
         */
        fun hasInSettings() = UserPreferences.userId.exists() &&
                              UserPreferences.userRefCode.exists() &&
                              UserPreferences.balanceStr.exists() &&
                              UserPreferences.balance.exists() &&
                              UserPreferences.gained.exists() &&
                              UserPreferences.gainedRef.exists() &&
                              UserPreferences.minSum.exists() &&
                              UserPreferences.millisToNextChest.exists() &&
                              UserPreferences.psId.exists()
    }


}
