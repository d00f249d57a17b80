/*
 * Shows the user agreement screen and records whether the user accepts it. Creation clears the
 * stored consent flag, keeps the agree button disabled until the checkbox is ticked, and shows the
 * policy links in clickable text. Accepting sends the request inside doAsync, stores consent, then
 * handles the response inside doOnUi. On success it finishes with RESULT_OK; declining only
 * finishes.
 */
package com.ixritec.common.gui.activities

import android.app.Activity
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import com.ixritec.common.R
import com.ixritec.common.config.uifc.UIFlavorConfig
import com.ixritec.common.gui.base.BaseActivity
import com.ixritec.common.gui.util.dialogs.showResponseErrorDialog
import com.ixritec.common.network.Network
import com.ixritec.common.util.appName
import com.ixritec.common.util.getFromHtml
import com.ixritec.common.util.helpers.asString
import com.ixritec.common.util.helpers.reportEventMetric
import com.ixritec.common.util.helpers.reportRequestErrorMetric
import com.ixritec.common.util.preferences.Preferences
import timber.log.Timber

class AgreementActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        uifcs.addAll(UIFlavorConfig.agreementUifc)
        setContentView(R.layout.activity_agreement)
        // Consent is reset each time the screen is created, so any earlier stored value is cleared
        // until the accept path writes true.
        Preferences.gdprConsent.putBoolean(false)

        // Only the checkbox listener below turns the button back on.
        findViewById<Button>(R.id.button_agree).isEnabled = false
        findViewById<Button>(R.id.button_agree).setOnClickListener {
            // Disabling before the request stops a second tap from sending a duplicate request
            // while one is running.
            findViewById<Button>(R.id.button_agree).isEnabled = false
            doAsync {
                val response = Network.acceptAgreement()
                Preferences.gdprConsent.putBoolean(true)
                doOnUi {
                    findViewById<Button>(R.id.button_agree).isEnabled = true
                    // A null response fails this check just like an unsuccessful one, but the
                    // error dialog below is shown only when a response exists.
                    if (response?.isSuccessful == true) {
                        reportEventMetric("agreement_accept")
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else {
                        Timber.e("error while accepting agreement, response: %s", response?.raw()?.toString())
                        reportRequestErrorMetric("Agreement Error", response)
                        response?.let { showResponseErrorDialog(it) }
                    }
                }
            }
        }

        findViewById<Button>(R.id.button_disagree).setOnClickListener {
            reportEventMetric("Agreement Decline")
            // No result is set here, so the caller gets the default RESULT_CANCELED.
            finish()
        }

        findViewById<CheckBox>(R.id.checkbox_agreement).setOnCheckedChangeListener { _, checked ->
            findViewById<Button>(R.id.button_agree).isEnabled = checked
        }

        // The resource is formatted with the app name and the two link targets, then parsed as
        // HTML below.
        val agreementText = asString(
            R.string.main_base_privacy_policy_terms_of_use_check_label,
            appName(),
            "https://api.rewards-host.example/lol/privacy-policy",
            "https://api.rewards-host.example/lol/agreement"
        )
        findViewById<TextView>(R.id.checkbox_text).text = agreementText.getFromHtml()
        // Without LinkMovementMethod the anchors are drawn but do not respond to taps.
        findViewById<TextView>(R.id.checkbox_text).movementMethod = LinkMovementMethod.getInstance()

        supportActionBar?.let {
            it.title = asString(R.string.main_base_user_agreement_label)
            it.setDisplayHomeAsUpEnabled(true)
        }

        // If the layout has no such root view, the collected uifcs are not applied.
        findViewById<View?>(R.id.agreement_root_fl)?.let { applyUifcs(this, it, savedInstanceState) }
    }
}
