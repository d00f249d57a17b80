package com.ixritec.common.gui.util.dialogs

import android.content.Context
import androidx.fragment.app.Fragment

/**
 * activity!! throws if the fragment is not attached to an activity.
 */
fun Fragment.alert(theme: Int? = null, init: GldAlertBuilder.() -> Unit): GldAlertBuilder =
    activity!!.alert(theme, init)

/**
 * Runs init on the builder and returns it without showing it; the caller must call show().
 */
fun Context.alert(theme: Int? = null, init: GldAlertBuilder.() -> Unit): GldAlertBuilder {
    val builder = GldAlertBuilder(this, theme)
    builder.init()
    return builder
}
