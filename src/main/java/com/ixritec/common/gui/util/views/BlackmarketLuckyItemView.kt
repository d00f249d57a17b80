/*
 * Compound view showing one black-market top entry. At construction it inflates its row layout
 * into itself, and setInfo then fills in the icon, the win chance, the win or lose amount and a
 * relative date. Every constructor calls init, so the child views exist before setInfo looks them
 * up by id. Calling setInfo again just overwrites what is shown.
 */
package com.ixritec.common.gui.util.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.ixritec.common.R
import com.ixritec.common.network.models.blackmarket.BlackmarketTopItem
import com.ixritec.common.util.fullCurrencyStr
import com.ixritec.common.util.helpers.asFormattedString
import com.ixritec.common.util.helpers.setDefaultSpannedText
import com.ixritec.common.util.helpers.setSpannedText
import com.squareup.picasso.Picasso

import org.ocpsoft.prettytime.PrettyTime

import java.util.Date
import java.util.Locale

class BlackmarketLuckyItemView : ConstraintLayout {


    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr) { // ConstraintLayout 1.1.3 has no defStyleRes constructor
        init()
    }

    private fun init(){
        // Attaching the layout to this view makes its children searchable by the findViewById
        // calls in setInfo.
        inflate(context, R.layout.item_blackmarket_lucky, this)
    }

    fun setInfo(item : BlackmarketTopItem, isWinner : Boolean){

        val itemIconUrl = item.iconUrl
        // Chance is a fraction turned into a truncated percent; for example, 0.257 gives 25%.
        val itemWinChanceStr = asFormattedString(R.string.blackmarket_win_chance_text, "${(item.chance * 100).toInt().toString()}%")
        // Both branches format the same cost; isWinner only picks which string template wraps it.
        val itemWinLoseStr = if(isWinner) asFormattedString(R.string.blackmarket_top_item_win_text, fullCurrencyStr(item.cost.toInt()))
                            else asFormattedString(R.string.blackmarket_top_item_lose_text, fullCurrencyStr(item.cost.toInt()))
        // Date treats createTime as epoch milliseconds, and PrettyTime renders it relative to now
        // in the device locale.
        val itemDateStr = PrettyTime(Locale.getDefault()).format(Date(item.createTime))

        // Shows the placeholder until the icon is loaded, then passes the image through
        // CircleTransform before it goes into the icon view.
        Picasso.get()
            .load(itemIconUrl)
            .placeholder(R.drawable.ic_blackmarket_unknown)
            .transform(CircleTransform())
            .into(findViewById<ImageView>(R.id.blackmarket_item_user_icon_iv))

        findViewById<TextView>(R.id.blackmarket_item_win_chance_tv).setSpannedText{
            foreground(R.color.blackmarket_lucky_label_color)
        }.apply(itemWinChanceStr)

        findViewById<TextView>(R.id.blackmarket_item_win_lose_tv).setDefaultSpannedText(itemWinLoseStr)

        findViewById<TextView>(R.id.blackmarket_item_date_tv).apply {
            text = itemDateStr
        }
    }
}
