/*
 * Spinner listener reduced to one method: callers write only onItemSelected, because
 * onNothingSelected does nothing.
 */
package com.ixritec.common.gui.fragments.account

import android.widget.AdapterView

fun interface SimpleSpinnerAdapter : AdapterView.OnItemSelectedListener {
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
