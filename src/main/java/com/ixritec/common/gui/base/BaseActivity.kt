package com.ixritec.common.gui.base

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.ixritec.common.config.uifc.IUiFlavorConfigurable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Base of every activity: flavour configurators for its views and coroutine helpers bound to its
 * lifecycle, so work still running when it is destroyed is cancelled.
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * Filled by subclasses and applied in the order they were added.
     */
    protected val uifcs = mutableListOf<IUiFlavorConfigurable>()

    fun applyUifcs(activity: Activity, view: View, savedInstanceState: Bundle?) {
        uifcs.forEach { it.applyFlavorUiConfig(activity, view, savedInstanceState) }
    }

    fun <P> doAsync(doOnAsyncBlock: suspend CoroutineScope.() -> P) {
        // Runs on the IO dispatcher within lifecycleScope. The block's return value is discarded.
        lifecycleScope.launch(Dispatchers.IO) { doOnAsyncBlock() }
    }

    fun <P> doOnUi(doOnUiBlock: suspend CoroutineScope.() -> P) {
        // The block is launched, not run inline, so code after doOnUi runs before it.
        lifecycleScope.launch(Dispatchers.Main) { doOnUiBlock() }
    }

    // The up arrow that screens show in their action bar goes back.
    override fun onSupportNavigateUp(): Boolean {
        // Returning true marks the up navigation as handled.
        onBackPressed()
        return true
    }
}
