/*
 * Shows success and attention dialogs through the shared alert builder. A null text leaves the
 * message unset, and OK runs an optional callback. Only the success dialog adds a negative button,
 * which opens AppConfig.googlePlayUri through an ACTION_VIEW intent. The Activity and Fragment
 * overloads resolve a Context and delegate.
 */
package com.ixritec.common.gui.util.dialogs

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import com.ixritec.common.config.AppConfig
import com.ixritec.common.R

/**
 * Passes no OK callback, so OK runs nothing extra here.
 */
fun Activity.showSuccessEventDialog(text: String?): AlertDialog {
    return showSuccessEventDialog(this, text)
}

fun Fragment.showSuccessEventDialog(text: String?): AlertDialog {
    return showSuccessEventDialog(requireContext(), text)
}

fun showSuccessEventDialog(
    context: Context,
    text: String?,
    onOkClicked: (() -> Unit)? = null
): AlertDialog {
    return context.alert {
        setTitleResource(R.string.main_event_congratulations_title)
        // Calls setMessage only for non-null text, so a null text gives a dialog with a title and
        // buttons but no message.
        text?.let { setMessage(it) }
        okButton { onOkClicked?.invoke() }
        negativeButton(R.string.main_event_rate_app_message) { context.startGooglePlayActivity() }
    }.show()
}

fun Activity.showAttentionEventDialog(
    text: String?,
    onOkClicked: (() -> Unit)? = null
): AlertDialog {
    return showAttentionEventDialog(this, text, onOkClicked)
}

fun Fragment.showAttentionEventDialog(
    text: String?,
    onOkClicked: (() -> Unit)? = null
): AlertDialog {
    return showAttentionEventDialog(requireContext(), text, onOkClicked)
}

fun showAttentionEventDialog(
    context: Context,
    text: String?,
    onOkClicked: (() -> Unit)? = null
): AlertDialog {
    return context.alert {
        setTitleResource(R.string.main_event_attention_title)
        text?.let { setMessage(it) }
        okButton { onOkClicked?.invoke() }
    }.show()
}

private fun Context.startGooglePlayActivity() {
    startActivity(googlePlayIntent())
}

/**
 * Sets no package on the intent, so any app that can view that URI may handle it.
 */
private fun Context.googlePlayIntent(): Intent {
    return Intent(Intent.ACTION_VIEW).setData(Uri.parse(AppConfig.googlePlayUri))
}
