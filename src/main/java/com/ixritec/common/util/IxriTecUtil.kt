/*
 * Holds app-wide helpers on one shared object: it registers offerwall labels with the offerwall
 * module, caches a package blacklist, and turns a user profile response into stored preferences,
 * AppConfig flags and a UserProfile. onUserProfileResponse is the main path. It records messages
 * and the twitch channel on this object, writes settings through one preferences editor, and
 * returns the profile only for a real user. updateOfferManagerFromUserResponse uses the same offer
 * check to set up or disable an OfferProviderManager. processEvents walks a profile's event list
 * and shows one dialog or toast per known event type, and it needs a non-null Activity to do so.
 */
package com.ixritec.common.util

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.google.gson.Gson
import com.ixritec.common.BuildConfig
import com.ixritec.common.R
import com.ixritec.common.config.AppConfig
import com.ixritec.common.gui.activities.SignupActivity
import com.ixritec.common.gui.util.dialogs.alert
import com.ixritec.common.gui.util.dialogs.showAttentionEventDialog
import com.ixritec.common.gui.util.dialogs.showSuccessEventDialog
import com.ixritec.common.network.models.cybersport.CybersportUserResponse
import com.ixritec.common.network.models.profile.InfoMessage
import com.ixritec.common.network.models.profile.UserResponseDto
import com.ixritec.common.util.helpers.asFormattedString
import com.ixritec.common.util.helpers.asString
import com.ixritec.common.util.helpers.reportEventErrorMetric
import com.ixritec.common.util.helpers.reportEventMetric
import com.ixritec.common.util.models.Constants
import com.ixritec.common.util.models.UserProfile
import com.ixritec.common.util.preferences.Preferences
import com.ixritec.common.util.preferences.UserPreferences

import java.text.DateFormat
import java.util.HashSet
import java.util.Locale

import me.gld4.offerwalls.ModuleInitObject
import me.gld4.offerwalls.common.OfferProvider
import me.gld4.offerwalls.common.OfferProviderManager
import me.gld4.offerwalls.common.base.OfferProviderBaseController

import org.json.JSONArray

import retrofit2.Response

import timber.log.Timber

object IxriTecUtil {
    val TAG: String = IxriTecUtil::class.java.name

    /**
     * Gives the offerwall module a lambda, so GDPR consent is read when the module calls it rather
     * than fixed at init. It also gives a map from provider to label, resolved once from string
     * resources with the given context. POLLFISH and ADGEM share the same label.
     */
    fun init(context: Context) {
        ModuleInitObject.init(
            { Preferences.gdprConsent.getBoolean() },
            mapOf(
                OfferProvider.TAPRESEARCH to R.string.special_tasks.asString(context),
                OfferProvider.TAPJOY to R.string.diamond_tasks.asString(context),
                OfferProvider.FYBER to R.string.silver_tasks.asString(context),
                OfferProvider.POLLFISH to R.string.more_tasks.asString(context),
                OfferProvider.ADGATE to R.string.royal_tasks.asString(context),
                OfferProvider.ADGEM to R.string.more_tasks.asString(context),
                OfferProvider.CYTATRO to R.string.pearl_tasks.asString(context),
                OfferProvider.AYET to R.string.magic_tasks.asString(context),
                OfferProvider.ADJOE to R.string.emerald_tasks.asString(context)
            )
        )
    }

    val gson = Gson()

    /**
     * Short date and time format, taken from the default locale when this object is first loaded.
     */
    val DATE_FORMAT: DateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)

    /**
     * These flags are never set here. They are public flags paired by name with infoMessage and
     * maintenanceMessage.
     */
    var isInfoMessageViewed: Boolean = false
    var isMaintenanceMessageViewed: Boolean = false

    /**
     * Only onUserProfileResponse writes this, and a response without a message leaves the previous
     * one in place.
     */
    var infoMessage: InfoMessage? = null
        private set
    var twitchChannel: CybersportUserResponse? = null
        private set
    /**
     * Only replaced by a non-empty message, so the last one seen survives later responses that
     * carry none.
     */
    var maintenanceMessage: String? = null
        private set

    /**
     * A null value turns the lottery off and leaves the stored attempt flag as it was. Any
     * non-null value is stored and turns the lottery on.
     */
    fun saveHasFreeLotteryAttempt(hasFreeLotteryAttempt: Boolean?) {
        if (hasFreeLotteryAttempt != null) {
            Preferences.hasFreeLotteryAttempt.putBoolean(hasFreeLotteryAttempt)
            Preferences.lotteryEnabled.putBoolean(true)
        } else {
            Preferences.lotteryEnabled.putBoolean(false)
        }
    }

    /**
     * Lazily filled cache. It stays null until the first getPackageBlacklist call and is never
     * rebuilt after that.
     */
    private var packageBlacklist: MutableSet<String>? = null

    /**
     * Reads a JSON array string under "package_blacklist" in the "conf" preferences, defaulting to
     * an empty array. For example, ["a","b"] becomes the set {a, b}.
     */
    fun getPackageBlacklist(context: Context): Set<String>? {
        if (packageBlacklist == null) {
            val string = context.getSharedPreferences(
                    "conf",
                    Context.MODE_PRIVATE).getString("package_blacklist", "[]")
            // The set is assigned before parsing. Malformed JSON is logged and leaves whatever
            // entries were added before the failure, and because the cache is now non-null,
            // parsing is not tried again.
            packageBlacklist = HashSet()
            try {
                val blacklistJson = JSONArray(string)
                for (i in 0 until blacklistJson.length()) {
                    val packageName = blacklistJson.getString(i)
                    packageBlacklist!!.add(packageName)
                }
            } catch (e: Exception) {
                Timber.wtf("JSONARRAY $e")
            }

        }

        return packageBlacklist
    }

    /**
     * Returns null for a missing body, a failed response, or a profile that updateFromResponse
     * does not report as a user. Every other step still runs for a non-user before the null is
     * returned.
     */
    fun onUserProfileResponse(response: Response<UserResponseDto>, userProfile: UserProfile?, streamIds: List<String>? = null): UserProfile? {
        // A failed response has no body and gives null; a maintenance message in a body is
        // recorded whether or not the response succeeded.
        val body = response.body() ?: return null

        if (body.maintenanceMessage != null && body.maintenanceMessage!!.isNotEmpty()) {
            IxriTecUtil.maintenanceMessage = body.maintenanceMessage
        }

        if (!response.isSuccessful) {
            return null
        }

        // One editor gathers the update flags and profile settings, and all of them are applied
        // together at the end. UserPreferences.user is written separately.
        val editor = Preferences.edit()

        // For example, VERSION_CODE 40 against currentClientVersion 42 marks an update as
        // available. Equal values do not.
        val updateAvailable = BuildConfig.VERSION_CODE < body.currentClientVersion

        Preferences.updateAvailable.putBoolean(editor, updateAvailable)
        Preferences.updateUrl.putString(editor, body.appUrl)

        // With no profile passed in, the stored profile is loaded and updated instead.
        val result = userProfile ?: UserProfile.loadFromSettings()

        body.message?.let { infoMessage = it }
        AppConfig.supportCybersport = body.twitchConfig?.cybersportEnabled == true
        // A null list or one with no entry matching the user's pay system id leaves the selected
        // pay system null and disables the secret card flag.
        body.ps?.firstOrNull { it.id == body.user?.paySystemId }.let {
            AppConfig.selectedPaySystem = it
            AppConfig.supportBlackmarket = it?.secretCardEnabled ?: false
        }

        // Cashback counts as supported only when both count and percent are present. The config
        // itself is stored either way.
        AppConfig.supportCashback = body.cashbackConfig?.count != null && body.cashbackConfig?.percent != null
        AppConfig.hasAdButton = body.showVideoAdsButton ?: false
        twitchChannel = body.twitchChannel
        AppConfig.cashbackConfig = body.cashbackConfig
        AppConfig.streamInit(body.twitchConfig, streamIds)
        AppConfig.offerwallTipVideoId = body.tipConfig?.offerwallVideoId

        result.hasOffers = hasOffers(body)
        // An update is needed only when one is available and it has not been dismissed. A null
        // dismissed flag counts as not dismissed.
        val needUpdate = updateAvailable && Preferences.updateDismissed.getSafeBoolean() != true
        result.needUpdate = needUpdate
        // isUser is captured here, but the profile is saved to UserPreferences and settings even
        // when it is false.
        val isUser = result.updateFromResponse(body)
        UserPreferences.user.putUser(result)
        AppConfig.withdrawalInit(result)

        // If the stored pay system id is not in the list, it is reset to -1 and minSumStr is
        // cleared. For example, psId 7 with list ids 3 and 5 becomes -1. A null list leaves both
        // values untouched.
        result.paySystemList?.let {
            if (!it.any { it.id == result.psId }) {
                result.psId = -1L
                result.minSumStr = null
            }
        }

        result.saveToSettings(editor)
        editor.apply()

        return if (isUser) result else null
    }

    /**
     * Offers exist only when offersProvider is a key of the providers map. If either value is
     * null, the result is false.
     */
    private fun hasOffers(response: UserResponseDto): Boolean {
        val offersProvider = response.offersProvider
        val providers = response.providers
        if (offersProvider != null && providers != null) {
            return providers.containsKey(offersProvider)
        }
        return false
    }

    /**
     * The provider set comes from the response, and credentials for all providers are pushed with
     * the stored user id and ref code. The context, user id and ref code must be non-null here, or
     * the !! operators throw.
     */
    fun updateOfferManagerFromUserResponse(context: Activity?, manager: OfferProviderManager, response: UserResponseDto,
                                           listener: OfferProviderBaseController.ContentReadyListener?) {
        val hasOffer = hasOffers(response)
        if (hasOffer) {
            manager.setOfferProvider(response.offersProvider)
            val providers = response.providers
            val userId = Preferences.userId.getString()!!
            val userRefCode = UserPreferences.userRefCode.getString()
            manager.updateCredentials(context!!, providers, listener, userId, userRefCode!!)
            // The ADJOE multiplier is parsed from a string, so a non-numeric value stores null. A
            // response without ADJOE keeps the previous multiplier.
            if (response.providers?.containsKey(OfferProvider.ADJOE.name) == true) {
                AppConfig.adjoeMultiplier = response.providers?.get(OfferProvider.ADJOE.name)?.get("multiplier")?.toDoubleOrNull()
            }
        } else {
            manager.setDisabled(true)
        }
    }

    /**
     * For each event, the event's own game name is used first, then the profile's. The completion
     * percent is -1 when there is no bonus config.
     */
    fun processEvents(context: Activity?, user: UserProfile) {
        val size = user.eventList?.size ?: 0
        if (size > 0) {
            for (event in user.eventList!!) {
                val eventType = event.type
                val amount = event.payment
                val locale = Locale.getDefault()
                val language = locale.language
                Timber.tag(TAG).i("Locale is $language")
                val message = event.message
                val percent = user.bonusConfig?.referrerCompletionPercent ?: -1L
                val gameName = event.extra?.gameName ?: user.gameName
                processEvents(context, eventType, amount, gameName, user.gainedStr, message, percent)
            }
        }
    }

    /**
     * fullPayment is in hundredths, so 1250 becomes 12.5. A null context is reported and nothing
     * is shown. A window without focus is reported, but the dialog is still attempted. Unknown
     * event types show nothing.
     */
    fun processEvents(context: Activity?, eventType: Int, fullPayment: Long, gameName: String?,
                      gainedMoney: String?, message: String?, completionPercent: Long) {
        val amount = fullPayment / 100.0
        if (context == null) {
            reportEventErrorMetric("can't show event dialog cause: ", Throwable("context is null"))
            return
        }
        if (!context.hasWindowFocus()) {
            reportEventErrorMetric("can't show event dialog cause: ", Throwable("window has no focus"))
        }
        when (eventType) {
            // withdrawal completed
            Constants.WITHDRAWAL_EVENT_TYPE -> {
                val successWithdrawalMessage = asFormattedString(R.string.main_event_withdrawal_successful_message,
                    shortCurrencyStr(amount, false),
                    gameName(),
                    amount,
                    shortCurrencyStr(1, false)
                )
                showSuccessEventDialog(context, successWithdrawalMessage)
            }
            // offer completed
            Constants.OFFER_COMPLETED_EVENT_TYPE -> {
                val successOfferCompletedBonusMessage = asFormattedString(R.string.main_event_income_offer_completed_message, amount.fullCurrencyStr(), completionPercent)
                reportEventMetric("OFFER_COMPLETED_EVENT")
                showSuccessEventDialog(context, successOfferCompletedBonusMessage)
            }
            // new referral
            Constants.REFERRAL_ADDED_EVENT_TYPE -> {
                val successNewReferralBonusMessage = asFormattedString(R.string.main_event_income_new_referral_message, appName(), completionPercent)
                showSuccessEventDialog(context, successNewReferralBonusMessage)
            }
            // invited account income
            Constants.FIRST_LOGIN_BY_INVITATION_EVENT_TYPE -> {
                val successInvitedAccountMessage = asFormattedString(R.string.main_event_income_account_invited_message, amount.fullCurrencyStr(), completionPercent)
                showSuccessEventDialog(context, successInvitedAccountMessage)
            }
            // invalid username
            Constants.INVALID_ACCOUNT_EVENT_TYPE -> {
                showDialogInvalidUsername(context, gameName)
            }
            // pay system temporarily disabled
            Constants.NOT_ENOUGH_MONEY_EVENT_TYPE -> {
                val temporarilyDisabledMessage =
                    asFormattedString(R.string.main_event_withdrawal_failed_temporally_disabled_message, fullCurrencyStr())
                showAttentionEventDialog(context, temporarilyDisabledMessage)
            }
            // account banned
            Constants.USER_BANNED_EVENT_TYPE -> {
                // A ban shows a toast rather than a dialog, with the support email formatted into
                // the message.
                context.toast(asFormattedString(R.string.main_event_ban_account_message,
                    asFormattedString(R.string.support_email)))
            }
            // withdrawal code
            Constants.TAKEN_CODE_EVENT_TYPE -> {
                val promocodeMessage = asFormattedString(R.string.main_event_withdrawal_code_successful_message,
                    amount.fullCurrencyStr(true),
                    shortCurrencyStr(1, false)
                )
                showSuccessEventDialog(context, promocodeMessage)
            }
            // offers unavailable, empty username
            Constants.GAME_NAME_NOT_DEFINED_EVENT_TYPE -> {
                // This message is fixed and uses no event data.
                showAttentionEventDialog(context, R.string.main_event_offers_unavailable_empty_username_message.asString())
            }
            // plain success message
            Constants.CASHBACK_RECEIVED_EVENT_TYPE -> {
                // The server text is shown as is, so a null message goes straight to the dialog
                // helper.
                showSuccessEventDialog(context, message)
            }
            // plain attention message
            Constants.BROAD_NOTIFICATION_TYPE -> {
                showAttentionEventDialog(context, message)
            }
        }
    }

    /**
     * The message mentions the server only when AppConfig.hasMultiserver is true.
     */
    private fun showDialogInvalidUsername(context: Activity, game_name: String?) {
        val message: Int = if (AppConfig.hasMultiserver) {
            R.string.main_event_withdrawal_failed_invalid_username_or_server_message
        } else {
            R.string.main_event_withdrawal_failed_invalid_username_message
        }
        // The name falls back to the stored game name, then to userNameType() when both are null.
        val gameName = game_name ?: UserPreferences.gameName.getString()
        val customName = gameName ?: userNameType()
        context.alert {
            setTitleResource(R.string.main_event_attention_title)
            setMessage(
                String.format(
                    message.asString(),
                    fullCurrencyTextStr(),
                    customName,
                    gameName()
                )
            )
            // The negative button opens SignupActivity so the user can correct the account.
            negativeButton(R.string.main_go_to_account_screen) {
                context.startActivity(Intent(context, SignupActivity::class.java))
            }
        }.show()
    }
}
