/*
 * Backs the account screen's pay-system spinner. Rows are PsItem entries or a placeholder, and
 * item ids mirror pay system ids. Both the closed view and the dropdown rows go through bindRow,
 * each with its own flavour configurators. The adapter starts with no rows; its users add them.
 */
package com.ixritec.common.gui.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.ixritec.common.R
import com.ixritec.common.config.uifc.IUiFlavorConfigurable
import com.ixritec.common.config.uifc.UIFlavorConfig
import com.ixritec.common.gui.fragments.account.PaySystemAdapterItem
import com.ixritec.common.gui.fragments.account.PsItem
import com.ixritec.common.network.models.profile.PaySystemDto
import com.ixritec.common.util.helpers.asString

/**
 * Spinner rows of the account screen. Item ids are pay system ids; the SelectPsItem placeholder
 * has -1, which matches no pay system.
 */
class PaysystemListAdapter(private val activity: Activity) :
    ArrayAdapter<PaySystemAdapterItem>(activity, R.layout.item_paysystem) {

    /**
     * Any row that is not a PsItem reports -1. So findPositionById(-1) finds the placeholder row,
     * and findItemById(-1) finds nothing.
     */
    override fun getItemId(position: Int): Long = when (val item = getItem(position)) {
        is PsItem -> item.paySystem.id
        else -> -1L
    }

    /**
     * Checks the rows in order and returns the first pay system with a matching id, or null when
     * none has that id.
     */
    fun findItemById(id: Long): PaySystemDto? =
        (0 until count).mapNotNull { (getItem(it) as? PsItem)?.paySystem }.firstOrNull { it.id == id }

    /**
     * An unknown id gives position 0, the placeholder row.
     */
    fun findPositionById(id: Long): Int = (0 until count).firstOrNull { getItemId(it) == id } ?: 0

    // The closed spinner passes itself as parent, so PaysystemItemUifc can draw its background.
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        bindRow(position, convertView, parent, UIFlavorConfig.paysystemItemUifc)

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
        bindRow(position, convertView, parent, UIFlavorConfig.paysystemDropdownUifc)

    private fun bindRow(
        position: Int,
        convertView: View?,
        parent: ViewGroup,
        uifcs: List<IUiFlavorConfigurable>
    ): View {
        val view = convertView
            ?: LayoutInflater.from(context).inflate(R.layout.item_paysystem, parent, false)
        view.findViewById<TextView>(R.id.paysystemValue).text = when (val item = getItem(position)) {
            is PsItem -> item.paySystem.title
            else -> R.string.paysystem_select_label.asString()
        }
        // Each configurator is handed this call's parent right before it is applied, so it works
        // with the parent of the row being bound, whether that is the spinner or the dropdown
        // list.
        uifcs.forEach {
            it.putAdditionalParams(listOf(parent))
            it.applyFlavorUiConfig(activity, view, null)
        }
        return view
    }
}
