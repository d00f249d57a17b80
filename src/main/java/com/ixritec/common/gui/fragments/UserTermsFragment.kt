/*
 * Shows the user agreement or the privacy policy in a WebView, picking the page path and the title
 * from the IS_PRIVACY argument. A custom WebViewClient keeps navigation inside the view. It turns
 * mailto links into an email intent started from the host activity.
 */
package com.ixritec.common.gui.fragments

import android.app.Activity
import android.content.Intent
import android.net.MailTo
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.ixritec.common.R
import com.ixritec.common.gui.base.BaseFragment
import com.ixritec.common.util.helpers.asString
import java.lang.ref.WeakReference

class UserTermsFragment : BaseFragment(R.layout.agreement_fragment, null) {

    override fun initUI(view: View, savedInstanceState: Bundle?) {
        // Missing arguments and a missing key both mean false, so the agreement is the default
        // page.
        val isPrivacy = arguments?.getBoolean(IS_PRIVACY, false) ?: false

        val wv: WebView = requireView().findViewById(R.id.root_wv)
        wv.webViewClient = MyWebViewClient(requireActivity())
        val webSettings = wv.settings
        webSettings.javaScriptEnabled = true

        // Appends one path segment to the fixed base address; for example, a privacy request ends
        // in /privacy-policy.
        wv.loadUrl(Uri.parse("https://api.service.example/lol").buildUpon().let {
            if (isPrivacy)
                it.appendEncodedPath("privacy-policy")
            else
                it.appendEncodedPath("agreement")
        }.build().toString())


        requireView().findViewById<TextView>(R.id.title_tv).text =
            asString(
                if (isPrivacy)
                    R.string.main_base_privacy_policy_label
                else
                    R.string.main_base_user_agreement_label
            )
    }

    companion object {
        const val IS_PRIVACY = "IS_PRIVACY"
        const val TAG = "USER_TERMS"
    }

    class MyWebViewClient(activity: Activity) : WebViewClient() {

        /**
         * Held weakly so that the client does not keep a destroyed activity alive.
         */
        private val activityReference = WeakReference(activity)
        /**
         * Always returns true, so the WebView never navigates on its own: ordinary links are
         * loaded explicitly into the same view, and mailto links are handed to an email app. If
         * the activity is already gone, a mailto link is simply dropped.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            if (url.startsWith("mailto:")) {
                val activity = activityReference.get()
                if (activity != null) {
                    val mt = MailTo.parse(url)
                    val intent = newEmailIntent(
                        mt.to,
                        mt.subject,
                        mt.body,
                        mt.cc
                    )
                    activity.startActivity(intent)
                    view.reload()
                    return true
                }
            } else {
                view.loadUrl(url)
            }
            return true
        }

        // Subject, body and cc are absent from plain mailto links
        private fun newEmailIntent(address: String, subject: String?, body: String?, cc: String?): Intent {
            // EXTRA_EMAIL and EXTRA_CC expect arrays; cc becomes a null extra when absent, and the
            // rfc822 type narrows handlers to mail apps.
            val intent = Intent(Intent.ACTION_SEND)
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(address))
            intent.putExtra(Intent.EXTRA_TEXT, body)
            intent.putExtra(Intent.EXTRA_SUBJECT, subject)
            intent.putExtra(Intent.EXTRA_CC, cc?.let { arrayOf(it) })
            intent.type = "message/rfc822"
            return intent
        }
    }
}
