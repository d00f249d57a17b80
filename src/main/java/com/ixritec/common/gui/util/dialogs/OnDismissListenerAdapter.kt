package com.ixritec.common.gui.util.dialogs

import android.content.DialogInterface

/**
 * Wraps a Kotlin function as a DialogInterface.OnDismissListener and passes the possibly null
 * dialog to it unchanged.
 */
private class OnDismissListenerAdapter(
    private val function: (DialogInterface?) -> Unit
) : DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface?) {
        function(dialog)
    }
}
