/*
 * Builds a support email with app, user and device identifiers plus the saved error log. It sends
 * this to a mail client, or to a plain-text share chooser when no app handles mailto links.
 * sendEmailToSupport puts together the subject and body and starts the activity, while
 * createEmailIntent chooses between the two intent forms. Any Throwable raised along the way is
 * reported to analytics and shown to the user as a short toast, so it does not reach the caller.
 */
package com.ixritec.common.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.Toast
import com.ixritec.common.BuildConfig
import com.ixritec.common.R
import com.ixritec.common.util.helpers.asString
import com.ixritec.common.util.helpers.reportEventErrorMetric
import com.ixritec.common.util.helpers.reportEventMetric
import com.ixritec.common.util.preferences.UserPreferences

object MailUtil {
    fun sendEmailToSupport(
        context: Context,
        userId: String,
        message: String?,
        email: String?,
        asAttachment: Boolean,
    ) {
        try {

            val deviceId = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ANDROID_ID,
            )

            val subject = asString(R.string.support_email_subject_mask) +
                    "app name - ${appName()} " +
                    "user id - $userId, " +
                    "android id - $deviceId"
            // Lines are separated by both an HTML break and a newline. The full contents of the
            // error log file come last, or a text starting with EMPTY when the file cannot be
            // read.
            val messageToSend = "Build version:${BuildConfig.VERSION_NAME}" +
                    "<br>\nCurrent server: ${(UserPreferences.psLabel.getString())}" +
                    "<br>\nMESSAGE: $message" +
                    "<br>\nLOGS: ${LogInFileTree.getLogsText()}"

            context.startActivity(
                createEmailIntent(
                    context = context,
                    toEmail = email,
                    subject = subject,
                    message = messageToSend,
                    chooserTitle = asString(R.string.support_sending_mail_message),
                ),
            )
            reportEventMetric("send_support_email")
        } catch (e: Throwable) {
            reportEventErrorMetric("Send Support Email Error", e)
            Toast.makeText(
                context,
                asString(R.string.main_base_no_email_clients_message),
                Toast.LENGTH_SHORT,
            ).show()
        }
    }

    private fun createEmailIntent(
        context: Context,
        toEmail: String?,
        subject: String,
        message: String,
        chooserTitle: String,
    ): Intent {
        // The recipient, subject and body are each percent-encoded before being placed into the
        // address, subject and body parts of the mailto URI.
        val uri = "mailto:" +
                Uri.encode(toEmail) +
                "?subject=" + Uri.encode(subject) +
                "&body=" + Uri.encode(message)
        val intent = Intent(
            Intent.ACTION_SENDTO,
            Uri.parse(uri),
        )

        // Fall back to a plain-text share chooser when nothing handles mailto:
        val mailClients = context.packageManager.queryIntentActivities(intent, 0)
        return if (mailClients.isNotEmpty()) {
            intent
        } else with(Intent(Intent.ACTION_SEND)) {
            type = "text/plain"
            putExtra(Intent.EXTRA_EMAIL, arrayOf(toEmail))
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(Intent.EXTRA_TEXT, message)
            return Intent.createChooser(this, chooserTitle)
        }
    }
}
