/*
 * Shows the invite screen: the user's code read as "user_id" from the private "conf" preferences,
 * a copy action, a share action and a description with the referrer percentage highlighted.
 * settings is assigned in onAttach, and every preference read in initUI and the click handlers
 * relies on that having run first. create() stores the referrer percent and the invite bonus in
 * the arguments, and both are read back with defaults of 20 and 1000 when absent.
 * getHighlightSpannable rebuilds the formatted description around the percent token so that only
 * the token is coloured.
 */
package com.ixritec.common.gui.fragments

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.ixritec.common.R
import com.ixritec.common.config.BString
import com.ixritec.common.config.uifc.UIFlavorConfig
import com.ixritec.common.gui.base.BaseFragment
import com.ixritec.common.util.appName
import com.ixritec.common.util.copyToBuffer
import com.ixritec.common.util.fullCurrencyStr
import com.ixritec.common.util.gameName
import com.ixritec.common.util.withArgs
import com.ixritec.common.util.helpers.asColor
import com.ixritec.common.util.helpers.asString
import com.ixritec.common.util.helpers.isGpCodes

/**
 * Экран приглашения с кодом пользователя
 */
class BonusCodeFragment(
) : BaseFragment(R.layout.invite,
    BString.menuInviteLabelString()
) {

    /**
     * Assigned in onAttach; reading it before the fragment is attached throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var settings: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        uifcs.addAll(UIFlavorConfig.inviteUifc)
    }

    override fun initUI(view: View, savedInstanceState: Bundle?) {
        // Yields an empty string when no code has been saved, so the code field is then blank.
        val userId = settings.getString("user_id", "")

        requireView().findViewById<TextView>(R.id.tv_invite_code).text = userId

        // Кнопка для копирования кода приглашения
        view.findViewById<View>(R.id.layout_invite_code).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Reads the preference again at click time instead of reusing userId, so the
                    // copy reflects the value stored when the button is tapped.
                    requireContext().copyToBuffer(
                        settings.getString("user_id", ""),
                        toastTextRes = R.string.main_base_code_copied_message
                    )
                }
            })

        // Кнопка Share
        view.findViewById<View>(gift.freecards.lol.R.id.btn_invite_share).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The default of 1000 applies only when the argument is missing, for example
                    // when the fragment was not built through create().
                    val bonus =
                        requireArguments().getLong(BUNDLE_REFERRAL_INVITE_BONUS, 1000L)

                    val sendIntent: Intent = Intent().apply {
                        action = Intent.ACTION_SEND
                        // A null userId becomes an empty string in the shared text.
                        putExtra(Intent.EXTRA_TEXT, BString.shareTextString(userId ?: "", bonus))
                        type = "text/plain"
                    }
                    startActivity(sendIntent)
                }
            })

        requireView().findViewById<TextView>(R.id.tv_invite_description).apply {
            val percent = requireArguments().getLong(BUNDLE_REFERRER_PERCENT, 20L)
            // The surrounding spaces belong to the token, so 20 gives " 20% " and the highlight
            // covers the spaces too.
            val percentToken = " ${percent}% "
            val description: Spannable?
            val wholeDescription: String

            // Formats a zero amount, which fills the fourth placeholder of invite_info_message
            // after the game name, the percent token and the app name.
            val moneyWithIcon = fullCurrencyStr(0, false)
            wholeDescription = String.format(
                asString(R.string.invite_info_message),
                gameName(),
                percentToken,
                appName(),
                moneyWithIcon
            )
            // Null when the token does not occur in the formatted text, and a TextView given null
            // text shows an empty string.
            description = getHighlightSpannable(wholeDescription, percentToken)
            text = description
        }
    }

    companion object {

        private const val BUNDLE_REFERRAL_INVITE_BONUS: String = "BUNDLE_REFERRAL_INVITE_BONUS"
        private const val BUNDLE_REFERRER_PERCENT: String = "BUNDLE_REFERRER_PERCENT"

        const val TAG: String = "BONUS_CODE"

        fun create(referrerCompletionPercent: Long, referralInviteBonus: Long): BonusCodeFragment =
            BonusCodeFragment::class.java.getConstructor().newInstance().withArgs(
                (BUNDLE_REFERRAL_INVITE_BONUS to referralInviteBonus),
                (BUNDLE_REFERRER_PERCENT to referrerCompletionPercent)
            )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        settings = context.getSharedPreferences("conf", Context.MODE_PRIVATE)
    }

    /**
     * Returns null when hightlightString does not occur in str; otherwise returns the text before
     * the match, then the styled token, then the text after it.
     */
    private fun getHighlightSpannable(str: String, hightlightString: String): Spannable? {
        val result: SpannableStringBuilder = SpannableStringBuilder()

        val start = str.indexOf(hightlightString)
        if (start == -1) return null
        val highlightSpannable = SpannableString(hightlightString)
        // The background highlight is always applied; the foreground colour is added only when
        // isGpCodes is true.
        highlightSpannable.setSpan(
            BackgroundColorSpan(asColor(R.color.highlight)),
            0, hightlightString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        if (isGpCodes) {
            highlightSpannable.setSpan(
                ForegroundColorSpan(asColor(R.color.backgroundMainColor)),
                0, hightlightString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        // The token is used as a regex pattern. " 20% " has no special characters, so it matches
        // literally: "get 20% of" splits into "get" and "of".
        val before = Regex(hightlightString).split(str, 0)[0]
        val after = Regex(hightlightString).split(str, 0)[1]

        // The split removes the spaces around the percentage, and appending the styled token puts
        // them back inside the highlight.
        result.append(before)
            .append(highlightSpannable)
            .append(after)
        return result
    }
}
