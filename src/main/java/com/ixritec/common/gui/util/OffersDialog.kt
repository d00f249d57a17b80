/*
 * Shows a list of offerwall entries in a dialog styled with DialogTheme, with an optional title
 * and a callback for taps. The constructor inflates the content, creates an empty backing list and
 * an adapter over it; setData later swaps in a new adapter over the supplied list. Row taps are
 * passed by position to whatever OnItemClickListener is current at tap time.
 */
package com.ixritec.common.gui.util

import android.app.Dialog
import android.content.Context
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView

import com.ixritec.common.R
import com.ixritec.common.gui.adapters.OfferwallAdapter
import com.ixritec.common.util.helpers.hide
import com.ixritec.common.util.helpers.show

class OffersDialog(context: Context) : Dialog(context, R.style.DialogTheme) {

    private val offersListView: ListView
    private var dialogAdapter: OfferwallAdapter? = null
    private val items: MutableList<OfferwallAdapter.OfferwallData>

    private var onItemClickListener: OnItemClickListener? = null

    /**
     * setContentView has to come first, because the findViewById calls here and in setTitle search
     * the inflated content.
     */
    init {
        setContentView(R.layout.dialog_offers)
        items = ArrayList()
        offersListView = findViewById(R.id.offers_lv)
        dialogAdapter = OfferwallAdapter(getContext(), items)
        offersListView.adapter = dialogAdapter

        // The listener is read when a row is tapped, so setting it after construction still takes
        // effect; with none set, taps do nothing.
        offersListView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ -> if (onItemClickListener != null) onItemClickListener!!.onClick(position) }
    }

    class Builder {

        private var listener: OnItemClickListener? = null
        private var title: String? = null
        private var isCancelable = true

        fun setTitle(title: String?): Builder {
            this.title = title
            return this
        }

        fun canceledOnTouchOutside(isCancelable: Boolean): Builder {
            this.isCancelable = isCancelable
            return this
        }

        /**
         * Settings are applied right after construction, so the returned dialog is configured but
         * not yet shown.
         */
        fun build(context: Context): OffersDialog {
            val dialog = OffersDialog(context)
            dialog.setData(dialog.items)
            dialog.setTitle(title)
            dialog.setOnItemClickListener(listener)
            dialog.setCanceledOnTouchOutside(isCancelable)
            return dialog
        }

    }

    /**
     * A null title hides the label entirely instead of leaving an empty line.
     */
    fun setTitle(title: String?) {
        val label: TextView = findViewById(R.id.offers_title_tv)
        if (title == null){
            label.hide()
        }else{
            label.text = title
            label.show()
        }
    }

    /**
     * A null list leaves the current rows unchanged; otherwise the backing copy is refilled and a
     * new adapter is built over the passed list itself.
     */
    fun setData(items: List<OfferwallAdapter.OfferwallData>?) {
        if (items == null) return
        this.items.clear()
        this.items.addAll(items)
        dialogAdapter = OfferwallAdapter(context, items)
        offersListView.adapter = dialogAdapter
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        onItemClickListener = listener
    }

    interface OnItemClickListener {
        fun onClick(which: Int)
    }

}
