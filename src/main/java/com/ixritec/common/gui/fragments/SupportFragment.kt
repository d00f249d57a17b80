/*
 * Builds the help screen. A button emails the support address with the user's stored id and the
 * text typed in the form, info dialogs cover missing currency or codes, and links swap in the
 * history, agreement or privacy-policy screens. Which optional controls appear depends on a stored
 * preference and an app config flag. The preferences file is opened in onAttach, before the email
 * button can be tapped.
 */
package com.ixritec.common.gui.fragments

import android.app.AlertDialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.commit
import com.ixritec.common.R
import com.ixritec.common.config.AppConfig
import com.ixritec.common.config.BString
import com.ixritec.common.config.uifc.UIFlavorConfig
import com.ixritec.common.gui.base.BaseFragment
import com.ixritec.common.util.MailUtil
import com.ixritec.common.util.helpers.asString
import com.ixritec.common.util.helpers.show
import com.ixritec.common.util.preferences.Preferences
import com.ixritec.common.util.withArgs

class SupportFragment : BaseFragment(R.layout.help, asString(R.string.main_menu_help_title)) {

    /**
     * Opened from the "conf" preferences file in onAttach; reading it before attachment would
     * throw, because it is lateinit.
     */
    private lateinit var settings: SharedPreferences

    override fun initUI(view: View, savedInstanceState: Bundle?) {
        view.findViewById<Button>(R.id.help_btn).setOnClickListener { v ->
            val userId = settings.getString("id", "")

            MailUtil.sendEmailToSupport(
                context = view.context,
                userId = userId,
                message = view.findViewById<AppCompatEditText>(R.id.logcat_et).text.toString(),
                email = asString(R.string.support_email),
                asAttachment = false
            )
        }

        // Both legal links get show() and a click listener only when this preference is true;
        // otherwise they keep their state from the layout.
        if (Preferences.agreementAvailable.getBoolean()) {
            view.findViewById<TextView>(R.id.agreement_link_tv).show()
            view.findViewById<TextView>(R.id.agreement_link_tv).setOnClickListener {
                showAgreement()
            }

            view.findViewById<TextView>(R.id.privacy_policy_lint_tv).show()
            view.findViewById<TextView>(R.id.privacy_policy_lint_tv).setOnClickListener {
                showPrivacyPolicy()
            }
        }

        view.findViewById<Button>(R.id.didnt_get_coins_btn).text = BString.didntGetCurrency()
        view.findViewById<Button>(R.id.didnt_get_coins_btn).setOnClickListener {
            showInfoDialog(BString.didntGetCoinsTextString())
        }

        view.findViewById<Button>(R.id.events_btn).setOnClickListener {
            showEventsFragment()
        }

        // The codes button is configured only when the app has code withdrawal; its label comes
        // from BString and its message from resources.
        if (AppConfig.hasCodesWithdrawal) {
            view.findViewById<Button>(R.id.didnt_get_codes_btn).apply {
                text = BString.didntGetCode()
                show()
                setOnClickListener {
                    showInfoDialog(asString(R.string.support_didnt_get_code_message))
                }
            }
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        uifcs.addAll(UIFlavorConfig.helpUifc)
    }

    fun showEventsFragment() {
        // Replaces the whole container and records the transaction, so Back returns to this help
        // screen.
        parentFragmentManager.commit {
            replace(R.id.container, HistoryFragment())
            addToBackStack("HISTORY")
        }
    }

    fun showAgreement() {
        // Differs from showPrivacyPolicy only in the IS_PRIVACY flag; both use the same back-stack
        // name.
        parentFragmentManager.commit {
            replace(
                R.id.container,
                UserTermsFragment().withArgs(UserTermsFragment.IS_PRIVACY to false)
            )
            addToBackStack(UserTermsFragment.TAG)
        }
    }

    fun showPrivacyPolicy() {
        parentFragmentManager.commit {
            replace(
                R.id.container,
                UserTermsFragment().withArgs(UserTermsFragment.IS_PRIVACY to true)
            )
            addToBackStack(UserTermsFragment.TAG)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        settings = context.getSharedPreferences("conf", Context.MODE_PRIVATE)
    }

    companion object {
        const val TAG = "SUPPORT"
    }

    /**
     * A plain acknowledgement dialog with an empty title; the OK button only dismisses it.
     */
    private fun showInfoDialog(text: String) {
        val builder = AlertDialog.Builder(context)
        with(builder) {
            setTitle("")
            setMessage(text)
            setPositiveButton(android.R.string.ok) { dialog, which ->
                dialog.dismiss()
            }
            show()
        }
    }
}
