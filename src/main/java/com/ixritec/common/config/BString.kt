/*
 * Builds the app's user-facing text by filling Android string resources with values from the user
 * profile, the withdrawal and pay-system models, the currency and naming helpers, AppConfig flags
 * and UserPreferences. Each function is a standalone formatter on a stateless object, so they can
 * be called in any order, and each reads config and helpers when it is called. Balances arrive in
 * hundredths and are divided by 100 before display. Several functions split ** or <b> markers
 * across two format arguments so the emphasis covers the resource text between them.
 */
package com.ixritec.common.config

import com.ixritec.common.R
import com.ixritec.common.network.models.profile.PaySystemDto
import com.ixritec.common.network.models.withdrawal.NotReadyReasonDto
import com.ixritec.common.network.models.withdrawal.WithdrawalDto
import com.ixritec.common.util.appName
import com.ixritec.common.util.buttonCurrencyTextStr
import com.ixritec.common.util.fullCurrencyStr
import com.ixritec.common.util.fullCurrencyTextStr
import com.ixritec.common.util.gameName
import com.ixritec.common.util.menuCurrencyTextStr
import com.ixritec.common.util.shortCurrencyStr
import com.ixritec.common.util.shortCurrencyTextStr
import com.ixritec.common.util.supportEmail
import com.ixritec.common.util.userNameType
import com.ixritec.common.util.helpers.asFormattedString
import com.ixritec.common.util.helpers.asString
import com.ixritec.common.util.models.UserProfile
import com.ixritec.common.util.preferences.UserPreferences
import java.util.Locale

object BString {

    fun cashbackAllEarnedText(allCashbackDone: Double): String =
        R.string.cashback_all_earned_text.asFormattedString(allCashbackDone)

    fun cashbackCounterText() = R.string.cashback_counter_text.asFormattedString(fullCurrencyStr())

    fun cashbackMainTitle(leftWithdraw: Long?, currencyText: String) =
        R.string.cashback_main_title.asFormattedString(leftWithdraw, currencyText)

    fun didntGetCurrency() = R.string.support_didnt_get_reward.asFormattedString(shortCurrencyTextStr())

    fun didntGetCode() = R.string.support_didnt_get_reward.asFormattedString(R.string.support_code.asString())

    fun accountBalanceString(userProfile: UserProfile): String? = run{
        // Balance is stored in hundredths, so 12345 becomes 123.45 and "%.0f" prints "123". A null
        // balance yields null.
        val balance = userProfile.balance?.div(100.0) ?: return@run null
        "%.0f".format(balance)
    }

    fun accountRemainingString(userProfile: UserProfile): String? = run{
        val balance = userProfile.balance?.div(100.0) ?: return@run null
        // minSumStr is parsed as it stands while balance is divided by 100. If either value is
        // missing, or minSumStr is not numeric, the result is null.
        val minSum = userProfile.minSumStr?.toDoubleOrNull() ?: return@run null
        // Floored at zero once the balance passes the minimum: for minSumStr "500" and balance
        // 12345, 500 - 123.45 = 376.55 prints "377".
        val remaining = (minSum - balance).coerceAtLeast(0.0)
        R.string.account_remaining_label.asString() + " " + "%.0f".format(remaining)
    }

    fun accountUsernameInputString(): String =
            R.string.account_username_label.asFormattedString(gameName(), userNameType())

    fun accountUsernameHint(): String = R.string.account_username_hint.asFormattedString(userNameType())

    fun accountUsernameNotValid(): String =
            R.string.account_username_not_valid_message.asFormattedString(gameName(), userNameType())

    fun accountUsernameNotChanged(): String =
            R.string.account_username_not_changed_message.asFormattedString(gameName(), userNameType())

    fun didntGetCoinsTextString(): String =
        R.string.support_didnt_get_coins_message
            .asFormattedString(appName(), menuCurrencyTextStr())

    /**
     * Requires a non-null profile; passing null throws NullPointerException from the !! operator.
     */
    fun referralTextString(userProfile: UserProfile?): String =
        R.string.main_menu_invite_subtitle
            .asFormattedString(menuCurrencyTextStr(), userProfile!!.gainedRefStr)

    fun withdrawnTextString(userProfile: UserProfile?): String =
        R.string.main_menu_account_subtitle
            .asFormattedString(userProfile!!.gainedStr)

    /**
     * As an extension declared inside the object, this can be called only from BString or within a
     * with(BString) scope. The when is an expression with no else branch, so it must cover every
     * reason, and a new reason needs a branch here to compile.
     */
    fun NotReadyReasonDto.getWithdrawErrorMessageString(): String =
        when(this) {
            NotReadyReasonDto.IP_BANNED,
            NotReadyReasonDto.ACCOUNT_BANNED -> R.string.main_event_ban_account_message
                .asFormattedString(supportEmail())
            NotReadyReasonDto.GAME_NAME_BANNED -> R.string.main_event_ban_account_message
                .asFormattedString(supportEmail())
            NotReadyReasonDto.FRAUD_ALERT -> R.string.main_event_ban_device_not_supported_message
                .asFormattedString(supportEmail())
            NotReadyReasonDto.INVALID_PAYSYSTEM -> R.string.game_uid_not_defined_exception.asString()
            NotReadyReasonDto.WITHDRAWAL_LIMIT_EXCEPTION -> R.string.withdrawal_limit_exception.asString()
            // Uses the same username prompt that eventGameUidNotDefinedString builds, so both
            // places show identical text.
            NotReadyReasonDto.GAME_UID_NOT_DEFINED -> eventGameUidNotDefinedString()
        }


    /**
     * minSumStr goes through Double and is then truncated to Int, so "150.7" shows as 150. A null
     * profile, a null minSumStr or a non-numeric minSumStr throws.
     */
    fun withdrawEventsEmptyString(userProfile: UserProfile?): String = R.string.payouts_empty_items_message
        .asFormattedString(
            "**${userProfile!!.minSumStr!!.toDouble().toInt()}",
            "${shortCurrencyStr()}**"
        )

    /**
     * buttonCurrencyTextStr is read as a property, not called. The result is uppercased with the
     * device's default locale.
     */
    fun offersButtonTextString(): String =
            R.string.main_menu_offers_button.asFormattedString(buttonCurrencyTextStr).uppercase(Locale.getDefault())

    fun bonusCodeEnterLabelCommonString(): String = R.string.enter_code_promo_code_label.asFormattedString(fullCurrencyTextStr())

    /**
     * The map is rebuilt on every call. Only the string half of each pair is used here. A prize
     * name missing from the map throws NullPointerException from the !! operator.
     */
    fun prizeTypeString(lotteryPrizeName: String, payment: Int): String = hashMapOf<String, Pair<Int, Int>>(
            "NO_PRIZE" to (R.string.dont_be_sad to R.drawable.chest_empty),
            "SMALL_PRIZE" to (R.string.congratulations to R.drawable.chest_some_money),
            "MEDIUM_PRIZE" to (R.string.congratulations to R.drawable.chest_some_money),
            "BIG_PRIZE" to (R.string.congratulations to R.drawable.chest_some_money),
            "JACKPOT" to (R.string.congratulations to R.drawable.chest_jack_pot)
    )[lotteryPrizeName]!!.run {first.asFormattedString(payment, fullCurrencyStr(payment, false))}

    /**
     * The ** markers open before the amount and close after the currency, so the emphasis covers
     * the whole amount and currency span.
     */
    fun openChestAndGetMoneyString(jackpotPaymentValue: Long): String =
        R.string.open_chest_and_get_money
            .asFormattedString(
                "**${jackpotPaymentValue}",
                "${shortCurrencyStr()}**"
            )

    fun noBalanceForOpenString(): String =
        R.string.no_balance_for_open.asFormattedString(fullCurrencyStr())

    /**
     * The bonus uses integer division by 100, so 1250 becomes 12 and any remainder is dropped
     * before formatting.
     */
    fun shareTextString(refCode: String, referralInviteBonus: Long, ): String =
        R.string.invite_sharing_message
            .asFormattedString(refCode, fullCurrencyStr((referralInviteBonus / 100).toInt(), true), AppConfig.googlePlayUrl)

    fun menuInviteLabelString(): String = R.string.main_menu_invite_title.asFormattedString(menuCurrencyTextStr())

    fun webViewPlayerIdTipString(playerId: String): String = R.string.main_web_component_player_id_label.asFormattedString(playerId)

    fun webViewRedeemCodeTipString(code: String): String = R.string.main_web_component_redeem_code_label.asFormattedString(code)

    fun eventGameUidNotDefinedString(): String =
        R.string.main_event_withdrawal_failed_specify_username_message
            .asFormattedString(menuCurrencyTextStr(),userNameType(),gameName())

    fun onbDiamondTaskRewardString(): String =
        R.string.onb_diamond_task_reward.asFormattedString(shortCurrencyStr(25_000, false))

    fun onbPlatinumTaskRewardString(): String =
        R.string.onb_platinum_task_reward.asFormattedString(shortCurrencyStr(12_500, false))

    fun onbRoyalTaskRewardString(): String =
        R.string.onb_royal_task_reward.asFormattedString(shortCurrencyStr(7000, false))

    fun onbMagicTaskRewardString(): String =
        R.string.onb_magic_task_reward.asFormattedString(shortCurrencyStr(3000, false))

    fun refcodeTipString(): String =
        R.string.enter_code_invite_code_label.asFormattedString(fullCurrencyTextStr())

    /**
     * A pay system that needs no game name gets the server-only message. Otherwise the message
     * also names the username type, and it mentions the server only when AppConfig.hasMultiserver
     * is set.
     */
    fun saveUserDataString(currentPaySystem: PaySystemDto): String =
        if (!currentPaySystem.gameNameRequired) R.string.account_save_server.asString()
        else if (AppConfig.hasMultiserver) R.string.account_save_username_and_server
            .asFormattedString(  userNameType() )
        else R.string.account_save_username.asFormattedString( userNameType() )

    /**
     * The user's input is passed through as given, and the resource is chosen by
     * AppConfig.hasMultiserver.
     */
    fun userDataEditingString(userInput: String?): String =
        if (AppConfig.hasMultiserver) R.string.account_username_or_server_editing_message
            .asFormattedString( userInput ,fullCurrencyTextStr() )
        else R.string.account_username_editing_message
            .asFormattedString( userInput ,fullCurrencyTextStr() )

    /**
     * The account shown falls back in order: the explicit argument, then the stored game name
     * preference, then the userNameType label. With no argument and no stored name, the label
     * itself is shown.
     */
    fun eventInvalidAccountString(account: String? = null): String = (if (AppConfig.hasMultiserver)
        R.string.main_event_withdrawal_failed_invalid_username_or_server_message
    else R.string.main_event_withdrawal_failed_invalid_username_message )
        .asFormattedString(fullCurrencyTextStr(),
            account ?: UserPreferences.gameName.getString() ?: userNameType(),
            gameName())

    /**
     * Uses the redeem_payout resource when AppConfig.requireAccount is set and
     * redeem_payout_no_account otherwise. Returns null when there is no payment amount or no
     * pay-system title.
     */
    fun redeemPayoutString(item: WithdrawalDto): String? {
        val res = if (AppConfig.requireAccount) R.string.redeem_payout
        else R.string.redeem_payout_no_account
        val account = item.account

        // Prefers paymentInCurrency. Otherwise it uses the pay system's minimum sum truncated to
        // Int, so 99.9 becomes 99.
        return (item.paymentInCurrency ?: item.paySystem?.minPaymentSumInCurrency
            ?.toInt())?.let { payment ->
            val currency = shortCurrencyStr(payment, false)
            item.paySystem?.title?.let { title ->
                res.asFormattedString("<b>$payment", "$currency</b>", "<b>$title</b>",
                    "<b>$account</b>")
            }
        }
    }

    /**
     * The first two placeholders get the helper's default currency text, and the third gets the
     * multiplier formatted by the Double extension.
     */
    fun adjoeWarningText(multiplier: Double): String =
        R.string.adjoe_warning_text.asFormattedString(
            fullCurrencyStr(),
            fullCurrencyStr(),
            multiplier.fullCurrencyStr()
        )
}
