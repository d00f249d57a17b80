/*
 * Builds and shows error, no-connection and authorization-failure dialogs, with Context, Activity
 * and Fragment entry points. Every dialog goes through Context.alert, which creates a
 * GldAlertBuilder, runs the caller's init block on it and returns it unshown. The show helpers
 * then call show() and return the resulting AlertDialog. The Activity and Fragment variants only
 * resolve a Context and delegate.
 */
package com.ixritec.common.gui.util.dialogs

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import androidx.fragment.app.Fragment
import com.ixritec.common.R
import com.ixritec.common.network.models.base.BaseResponse
import com.ixritec.common.util.helpers.asString
import com.ixritec.common.util.isNetworkAvailable
import com.ixritec.common.util.parseErrorBodyAsResponseOrNull
import retrofit2.Response

/**
 * Uses activity!!, so calling this on a fragment that is not attached to an activity throws
 * instead of returning a builder.
 */
fun Fragment.alert(theme: Int? = null, init: GldAlertBuilder.() -> Unit): GldAlertBuilder =
    activity!!.alert(theme, init)

/**
 * Returns the configured builder without displaying it; callers must call show() themselves to get
 * an AlertDialog on screen.
 */
fun Context.alert(theme: Int? = null, init: GldAlertBuilder.() -> Unit): GldAlertBuilder {
    val builder = GldAlertBuilder(this, theme)
    builder.init()
    return builder
}

/**
 * Uses the fixed error title and one OK button whose handler is empty, so the caller gets no click
 * callback.
 */
fun showAnyErrorDialog(context: Context, declineMessage: String): AlertDialog {
    return context.alert {
        titleResource = R.string.main_base_error_label
        message = declineMessage
        okButton { }
    }.show()
}

fun Activity.showAnyErrorDialog(declineMessage: String): AlertDialog =
    showAnyErrorDialog(this, declineMessage)

fun Fragment.showAnyErrorDialog(declineMessage: String): AlertDialog =
    showAnyErrorDialog(requireContext(), declineMessage)

/**
 * Shows the server's message from the body or the error body (reading the error body consumes
 * it), or the generic error when there is none, e.g. for a null response.
 */
fun showResponseErrorDialog(context: Context, response: Response<out BaseResponse>?): AlertDialog {
    // A non-null body takes precedence even when it carries no exception; in that case the error
    // body is never read and the generic internal-error text is shown.
    val errorResponse = response?.body() ?: response?.errorBody()?.string().parseErrorBodyAsResponseOrNull()
    return showAnyErrorDialog(
        context,
        errorResponse?.exception?.message ?: R.string.main_internal_error_message.asString()
    )
}

fun Activity.showResponseErrorDialog(response: Response<out BaseResponse>?): AlertDialog =
    showResponseErrorDialog(this, response)

fun Fragment.showResponseErrorDialog(response: Response<out BaseResponse>?): AlertDialog =
    showResponseErrorDialog(requireContext(), response)

/**
 * Retry runs action; cancel, by button or back, runs dismiss.
 */
fun showNoConnectionDialog(context: Context, action: () -> Unit, dismiss: (() -> Unit)? = null): AlertDialog {
    return context.alert {
        titleResource = R.string.main_base_error_label
        messageResource = R.string.main_base_no_connection_message
        // Retry only invokes action and does not recheck connectivity, so action must handle being
        // still offline.
        positiveButton(R.string.main_base_retry_label) { action() }
        cancelButton { dismiss?.invoke() }
        onCancelled { dismiss?.invoke() }
    }.show()
}

fun Fragment.showNoConnectionDialog(action: () -> Unit, dismiss: (() -> Unit)? = null): AlertDialog =
    showNoConnectionDialog(requireContext(), action, dismiss)

/**
 * Shows the no-connection dialog and returns it when there is no network; null when there is.
 */
fun Fragment.checkedShowNoConnectionDialog(action: () -> Unit, dismiss: (() -> Unit)? = null): AlertDialog? =
    if (requireContext().isNetworkAvailable()) null else showNoConnectionDialog(action, dismiss)

/**
 * OK runs onOk and back-cancel runs onCancel; there is no separate cancel button, so these are the
 * only two callbacks.
 */
fun showCantAuthorizeDialog(context: Context, onOk: () -> Unit, onCancel: () -> Unit): AlertDialog {
    return context.alert {
        titleResource = R.string.main_base_error_label
        messageResource = R.string.main_base_cant_authorize_message
        okButton { onOk() }
        onCancelled { onCancel() }
    }.show()
}
