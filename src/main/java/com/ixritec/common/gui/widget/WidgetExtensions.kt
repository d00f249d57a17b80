/*
 * Asks the widget provider to refresh by broadcasting its data-changed action to it, from either a
 * fragment or an activity.
 */
package com.ixritec.common.gui.widget

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import com.ixritec.common.gui.IxriTecApplication

fun Fragment.updateWidget() {
    // requireContext throws if the fragment is not attached to a context.
    val context = requireContext()
    val intent =
        Intent(context, GldWidgetProvider::class.java).apply { action = GldWidgetProvider.DATA_CHANGED }
    context.sendBroadcast(intent)
}

fun Activity.updateWidget() {
    val context = IxriTecApplication.context
    val intent =
        Intent(context, GldWidgetProvider::class.java).apply { action = GldWidgetProvider.DATA_CHANGED }
    context.sendBroadcast(intent)
}
