/*
 * Shows a fixed list of OfferwallData as dialog rows. ArrayAdapter holds the list and the count,
 * and getView fills one row per position with the name and a spinner that shows only for items not
 * yet available.
 */
package com.ixritec.common.gui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.ixritec.common.R
import com.ixritec.common.util.helpers.showIf

/**
 * Rows of the offerwall choose dialog; an offerwall that is not available yet shows a spinner.
 */
class OfferwallAdapter(context: Context, items: List<OfferwallData>) :
    ArrayAdapter<OfferwallAdapter.OfferwallData>(context, R.layout.item_offerwall, items) {

    data class OfferwallData(val name: String, val available: Boolean)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        /**
         * A recycled row is reused. Both of its fields are rewritten below, so nothing from its
         * earlier item remains.
         */
        val view = convertView
            ?: LayoutInflater.from(context).inflate(R.layout.item_offerwall, parent, false)
        val item = getItem(position)!!
        view.findViewById<TextView>(R.id.offerwall_name_tv).text = item.name
        view.findViewById<View>(R.id.offerwall_pb).showIf(!item.available)
        return view
    }
}
