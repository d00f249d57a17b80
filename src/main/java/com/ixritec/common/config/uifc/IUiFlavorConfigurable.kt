package com.ixritec.common.config.uifc

import android.app.Activity
import android.os.Bundle
import android.view.View

/**
 * Per-screen hook that restyles an already inflated view for one flavour.
 */
interface IUiFlavorConfigurable {

    /**
     * Optional extra inputs given before applyFlavorUiConfig; the default ignores them.
     */
    fun putAdditionalParams(params: List<Any?>) {}
    /**
     * Applies flavour UI rules to view heirarchy.
     *
     * @param activity Activity.
     * @param view View to be configured.
     * @param savedInstanceState Bundle of state.
     */
    fun applyFlavorUiConfig(activity: Activity, view: View, savedInstanceState: Bundle?)
}
