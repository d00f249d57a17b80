package com.ixritec.common.gui.util.dialogs

import android.content.DialogInterface
import android.view.KeyEvent

/**
 * Wraps a function as a DialogInterface.OnKeyListener and passes it the dialog, key code and
 * event. It returns the function's result, where true marks the key as consumed.
 */
private class OnKeyListenerAdapter(
    private val function: (DialogInterface?, Int, KeyEvent?) -> Boolean
) : DialogInterface.OnKeyListener {

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return function(dialog, keyCode, event)
    }
}
