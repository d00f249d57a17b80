/*
 * RecyclerView adapter that renders a fixed list of FAQ items in two view types. Action items
 * become a styled TextView built in code, and expandable items inflate item_faq. On every bind the
 * holder fills in whichever child views exist, and a fresh click listener either flips an
 * expandable item's isExpanded and redraws that row with notifyItemChanged, or invokes an action
 * item's callback. The expand state lives in the item objects rather than the holders, so it
 * survives view recycling.
 */
package com.ixritec.common.config.uifc.faq

import android.graphics.Typeface
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.setPadding
import androidx.recyclerview.widget.RecyclerView
import com.ixritec.common.R
import com.ixritec.common.util.helpers.asDrawable
import com.ixritec.common.util.helpers.asPx
import com.ixritec.common.util.helpers.showIf

class FaqAdapter(
    private val list: List<FaqItem>
) : RecyclerView.Adapter<FaqAdapter.RecViewHolder>() {

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecViewHolder {
        return RecViewHolder(parent.getViewForType(viewType))
    }

    override fun onBindViewHolder(holder: RecViewHolder, position: Int) {
        val item = list[position]
        holder.bind(item)
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (item is FaqExpandedItem) {
                    item.isExpanded = !item.isExpanded
                    // This uses the position captured at bind time, which stays correct only as
                    // long as the list is not reordered while the row is shown.
                    notifyItemChanged(position)
                } else if (item is FaqActionItem) {
                    item.onClick()
                }
            }
        })
    }

    /**
     * Type 0 is a bare TextView, so the holder's id lookups all return null for it.
     */
    private fun ViewGroup.getViewForType(viewType: Int): View = if (viewType == 0) {
        TextView(ContextThemeWrapper(context, R.style.TextViewHelpLinks)).apply {
            id = View.generateViewId()
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).also {
                it.gravity = Gravity.CENTER
            }
            setPadding(asPx(9))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f)
            setTypeface(null, Typeface.BOLD)
        }
    } else {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        LayoutInflater.from(context).inflate(R.layout.item_faq, this, false)
    }

    /**
     * Anything other than an action item, such as FaqExpandedItem, maps to type 1 and the inflated
     * layout.
     */
    override fun getItemViewType(position: Int): Int {
        return if (list[position] is FaqActionItem) {
            0
        } else
            1
    }

    inner class RecViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * These are nullable because action rows contain none of these ids, so every access below
         * is null-safe.
         */
        private val title: TextView? = itemView.findViewById(R.id.item_title)
        private val answer: TextView? = itemView.findViewById(R.id.sub_item_year)
        private val subItem: View? = itemView.findViewById(R.id.sub_item)
        private val btnCollapse: ImageView? = itemView.findViewById(R.id.btnCollapse)

        fun bind(item: FaqItem) {
            if (item is FaqExpandedItem) {
                val expanded = item.isExpanded
                // The answer panel is shown or hidden on each bind, so a recycled holder never
                // keeps the previous item's state.
                subItem?.showIf(expanded)
                title?.text = item.title
                answer?.text = item.answer
                if (!expanded) {
                    btnCollapse?.setImageDrawable(asDrawable(R.drawable.ic_faq_plus))
                } else if (expanded) {
                    btnCollapse?.setImageDrawable(asDrawable(R.drawable.ic_faq_minus))
                }
            } else if (item is FaqActionItem) {
                (itemView as? TextView)?.setText(item.textId)
            }
        }
    }
}
