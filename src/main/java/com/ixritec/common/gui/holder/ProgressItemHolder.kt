/*
 * Holds a list footer row that switches between a spinning progress bar and a retry area, showing
 * exactly one of them at a time depending on which method was called last.
 */
package com.ixritec.common.gui.holder

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixritec.common.config.AppConfig
import com.ixritec.common.util.helpers.asColor
import com.ixritec.common.util.helpers.hide
import com.ixritec.common.util.helpers.show
import com.fenlania.R

class ProgressItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    var progressBar: ProgressBar = itemView.findViewById(R.id.progress_bar)
    var retryLayout: LinearLayout = itemView.findViewById(com.ixritec.common.R.id.retry_layout)

    fun showProgress() {
        progressBar.isIndeterminate = true
        progressBar.show()
        retryLayout.hide()
    }

    fun showConnectionFail() {
        progressBar.hide()
        retryLayout.show()
        // The info text color follows the app theme flag: black when AppConfig.isWhiteApp is true,
        // white otherwise.
        itemView.findViewById<TextView>(com.ixritec.common.R.id.info_tv).setTextColor((if (AppConfig.isWhiteApp) android.R.color.black else android.R.color.white).asColor())
    }
}
