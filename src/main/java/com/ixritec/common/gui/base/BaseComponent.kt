package com.ixritec.common.gui.base

import android.app.Activity
import android.os.Bundle
import android.view.View

/**
 * A part of a screen that a BaseFragment attaches once its view exists, detaches when it is
 * destroyed, and lets save its state.
 */
abstract class BaseComponent {

    /**
     * Called once the fragment's view exists.
     */
    abstract fun attach(activity: Activity, view: View, savedInstanceState: Bundle?)

    abstract fun detach()

    /**
     * By default, nothing is saved.
     */
    open fun onSaveInstanceState(bundle: Bundle) {}
}
