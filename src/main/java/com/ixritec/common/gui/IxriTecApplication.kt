/*
 * Sets up app-wide state once per main process: it shares one preferences file, starts utilities,
 * and sets up analytics, crash handling and logging. It also exposes the running instance through
 * a companion singleton. In the adjoe process onCreate returns early, so instance stays null
 * there.
 */
package com.ixritec.common.gui

import android.app.Application
import android.content.Context
import androidx.multidex.MultiDex
import com.developer.crashx.config.CrashConfig
import com.google.firebase.analytics.FirebaseAnalytics
import com.ixritec.common.config.AppConfig
import com.ixritec.common.util.IxriTecUtil
import com.ixritec.common.util.LogInFileTree
import com.ixritec.common.util.helpers.analytics
import com.ixritec.common.util.preferences.Preferences
import com.ixritec.common.util.preferences.UserPreferences
import io.adjoe.sdk.Adjoe
import timber.log.Timber

/**
 * The main application class
 */
class IxriTecApplication : Application() {
  companion object {

    /**
     * Singleton for the application
     */
    var instance: IxriTecApplication? = null
      private set

    /**
     * Throws a NullPointerException if read before onCreate assigns instance, or in the adjoe
     * process.
     */
    val context: Context
      get() = instance!!.applicationContext
  }

  override fun attachBaseContext(base: Context) {
    super.attachBaseContext(base)

    // Runs before onCreate so the extra dex files are loaded before other app classes are used.
    MultiDex.install(this)
  }

  override fun onCreate() {
    super.onCreate()

    // do not init components again in Adjoe separate process.
    if (Adjoe.isAdjoeProcess()) return

    // Both preference holders share this one private file.
    val settings = getSharedPreferences("conf", Context.MODE_PRIVATE)
    Preferences.setSettings(settings)
    UserPreferences.setSettings(settings)
    IxriTecUtil.init(this)
    // Set only after IxriTecUtil.init, so context cannot be read during that call.
    instance = this

    analytics = FirebaseAnalytics.getInstance(this)

    // The crash screen library is turned off.
    CrashConfig.Builder.create().enabled(false).apply()

    // Debug builds log to logcat, and other builds log through LogInFileTree.
    if (AppConfig.isDebug) {
      Timber.plant(Timber.DebugTree())
    } else {
      Timber.plant(LogInFileTree())
    }
  }
}
