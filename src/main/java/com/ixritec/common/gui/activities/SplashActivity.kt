/*
 * Picks the first screen at app launch and hands off to it at once, without setting a layout of
 * its own.
 */
package com.ixritec.common.gui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.ixritec.common.config.AppConfig
import com.ixritec.common.util.createIntent
import com.ixritec.common.util.preferences.UserPreferences
import com.ixritec.common.util.safeStartActivity

import timber.log.Timber

class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Onboarding is shown only when isFirstRun is exactly true and AppConfig.hasOnboarding is
        // set. A null or false flag leads to LaunchActivity.
        val firstScreen: Class<out Activity> = if (UserPreferences.isFirstRun.safeBoolean == true && AppConfig.hasOnboarding) {
            OnboardingActivity::class.java
        } else {
            LaunchActivity::class.java
        }
        Timber.i("start app with %s", firstScreen.name)
        val intent = createIntent(firstScreen)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        safeStartActivity(intent)
        // Finishing here removes the splash, so pressing back from the next screen does not return
        // to it.
        finish()
    }
}
