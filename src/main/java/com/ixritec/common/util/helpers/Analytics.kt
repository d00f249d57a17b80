/*
 * Top-level helpers that send events to Firebase Analytics through the shared analytics property,
 * which must be assigned before any helper is called. Event names are normalized first, and the
 * error variants attach an error string to the event.
 */
package com.ixritec.common.util.helpers

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.ixritec.common.network.models.base.BaseResponse
import java.util.Locale
import retrofit2.Response

lateinit var analytics: FirebaseAnalytics

fun reportEventMetric(event: String) =
    analytics.logEvent(
        event.formatEventName(),
        Bundle(),
    )
@JvmName("reportEventMetricOf") fun String.reportEventMetric() = reportEventMetric(this)

fun reportEventErrorMetric(event: String, error: Throwable) =
    analytics.logEvent(
        event.formatEventName(),
        Bundle().apply { putString("error", error.message) },
    )

fun reportRequestErrorMetric(event: String, response: Response<out BaseResponse>?) {
    // For a null response the comparison yields false, since null is not equal to false, so
    // nothing is logged.
    if (response?.isSuccessful == false) {
        // The error body is peeked, not read, so callers can still read it.
        analytics.logEvent(
            event.formatEventName(),
            Bundle().apply { putString("error", response.errorBody()?.source()?.peek()?.readUtf8()) },
        )
    }
}

/**
 * Each whitespace character becomes an underscore before lowercasing, so "Send Support Email
 * Error" becomes send_support_email_error.
 */
private fun String.formatEventName(): String =
    this
        .replace(Regex("\\s"), "_")
        .lowercase(Locale.getDefault())
