package com.ixritec.common.gui.util.dialogs

import android.content.DialogInterface

/**
 * Wraps a Kotlin function as a DialogInterface.OnCancelListener and passes the possibly null
 * dialog to it unchanged.
 */
private class OnCancelListenerAdapter(
    private val function: (DialogInterface?) -> Unit
) : DialogInterface.OnCancelListener {

    override fun onCancel(dialog: DialogInterface?) {
        function(dialog)
    }
}
