/*
 * Restarts the app at LaunchActivity with its logout intent, clearing the current task first so
 * earlier screens cannot be returned to.
 */
package com.ixritec.common.gui.util

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.ixritec.common.gui.activities.LaunchActivity

fun Context.startLogoutActivity() {
    val launchActivityClass: Class<out Activity> = LaunchActivity::class.java
    val intent = LaunchActivity.getLogoutIntent(this, launchActivityClass)
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
}
