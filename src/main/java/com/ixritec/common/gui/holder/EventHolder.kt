/*
 * Binds one withdrawal record to a row of a RecyclerView list. setEventData first splits on the
 * withdrawal state: any state other than PROCESSED leads to one of three receive layouts and
 * returns early. A PROCESSED record leads to one of five layouts chosen by the gift code's own
 * state. The setup methods only switch visibility, colours and fixed labels on the shared views.
 * setEventData then writes the record's own text and tags, so the setup call must come before
 * those writes or it would clear them. Because holders are reused, each bind has to set every view
 * it depends on again.
 */
package com.ixritec.common.gui.holder

import android.graphics.PorterDuff
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixritec.common.R
import com.ixritec.common.network.models.profile.GiftCodeStatusDto
import com.ixritec.common.network.models.withdrawal.NotReadyReasonDto
import com.ixritec.common.network.models.withdrawal.WithdrawalDto
import com.ixritec.common.network.models.withdrawal.WithdrawalStateDto
import com.ixritec.common.util.IxriTecUtil
import com.ixritec.common.util.shortCurrencyStr
import com.ixritec.common.util.helpers.isPubgCodes
import com.ixritec.common.util.helpers.isUcCodes
import com.ixritec.common.util.helpers.asColor
import com.ixritec.common.util.helpers.asDrawable
import com.ixritec.common.util.helpers.asPx
import com.ixritec.common.util.helpers.asString
import com.ixritec.common.util.helpers.hide
import com.ixritec.common.util.helpers.invisible
import com.ixritec.common.util.helpers.show

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class EventHolder(eventView: View) : RecyclerView.ViewHolder(eventView) {

    private val codeValue: TextView = eventView.findViewById(R.id.code_string_tv)
    private val codeBlur: ImageView = eventView.findViewById(R.id.code_string_blur_iv)
    private val codeAccount: TextView = eventView.findViewById(R.id.code_account_tv)
    private val processedTime: TextView = eventView.findViewById(R.id.processed_time_tv)
    private val collectView: TextView = eventView.findViewById(R.id.collect_tv)
    private val actionsLinearLayout: LinearLayout = eventView.findViewById(R.id.actions_ll)
    private val getButton: Button = eventView.findViewById(R.id.get_code_btn)
    private val receiveButton: Button = eventView.findViewById(R.id.receive_code_btn)
    private val confirmButton: Button = eventView.findViewById(R.id.confirmCodeButton)
    private val redeemButton: Button = eventView.findViewById(R.id.redeem_code_btn)
    private val shareButton: ImageButton = eventView.findViewById(R.id.share_code_btn)
    private val copyButton: ImageButton = eventView.findViewById(R.id.copy_code_btn)
    private val refreshImage: ImageView = eventView.findViewById(R.id.refresh_ibtn)
    private val helpButton: ImageView = eventView.findViewById(R.id.withdraw_help_iv)

    /**
     * Multiplying by opaque black sets every colour channel of the icons to zero and keeps their
     * alpha, so both icons draw as black shapes.
     */
    init {
        copyButton.setColorFilter(asColor(R.color.black), PorterDuff.Mode.MULTIPLY)
        shareButton.setColorFilter(asColor(R.color.black), PorterDuff.Mode.MULTIPLY)
    }

    /**
     * Calls exactly one setup method for the record, then fills in the account label, the time
     * label and the tags. Each branch below overwrites text that its setup method cleared.
     */
    fun setEventData(data: WithdrawalDto) {
        // A record without a gift code gets the plain default layout and nothing else. Its account
        // label, time text and tags stay as the previous bind left them.
        if (data.giftCode == null) {
            setupDefaultState()
            return
        }

        // A missing state is treated as PROCESSED, so such a record takes the gift-code branch
        // below.
        val state = data.state ?: WithdrawalStateDto.PROCESSED
        // The icon is cleared in the other branch because a reused holder may still carry it from
        // an earlier SECRET_CARD row.
        if (data.origin == "SECRET_CARD") {
            val icon = asDrawable(R.drawable.ic_blackmarket_payouts)
            codeAccount.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
            codeAccount.compoundDrawablePadding = 4.asPx()
        } else {
            codeAccount.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            codeAccount.compoundDrawablePadding = 0.asPx()
        }

        // Every non-PROCESSED record must have a paySystem, because the non-null assertion throws
        // on null. The help button's tag stores the withdrawal id as text.
        if (state != WithdrawalStateDto.PROCESSED) {
            codeAccount.text = data.paySystem!!.title
            helpButton.tag = data.id.toString()
            when {
                state == WithdrawalStateDto.INVALID_ACCOUNT
                    || state == WithdrawalStateDto.FAILED
                    || state == WithdrawalStateDto.BANNED
                    || state == WithdrawalStateDto.UNAVAILABLE -> {
                    setupErrorReceiveState(data.processedTime)
                }
                // NOT_READY with a null reason does not match here and falls through to the
                // default receive layout. There the receive button is made invisible and the
                // refresh image is shown.
                state == WithdrawalStateDto.NOT_READY && data.notReadyReason != null -> {
                    setupNotReadyReceiveState(data.notReadyReason)
                }
                else -> {
                    setupDefaultReceiveState(state, data.processedTime)
                }
            }
            return
        }
        when {
            // EMPTY shows the payout amount in place of a code. The code is never shown for this
            // state, because the check near the end of the method excludes EMPTY.
            data.giftCode!!.state == GiftCodeStatusDto.EMPTY -> {
                setupEmptyState()
                data.paymentInCurrency?.let {
                    codeValue.text = it.shortCurrencyStr()
                }
                // A null or blank account gives an empty label, so no mask string is shown without
                // an account.
                codeAccount.text = if (data.account.isNullOrBlank()) {
                    ""
                } else {
                    asString(R.string.payouts_for_mask, data.account ?: "")
                }
                // trimMargin strips the indentation and the leading bar from the second line. This
                // leaves the transfer label on the first line and the formatted time on the
                // second.
                processedTime.text =
                    """${asString(R.string.transfer_dated_text)}
                |${data.processedTime.formatString()}""".trimMargin()
            }
            // GIVEN reuses the default layout with its get button visible, and the time text is
            // cleared.
            data.giftCode!!.state == GiftCodeStatusDto.GIVEN -> {
                setupDefaultState()
                codeAccount.text = data.paySystem!!.title
                processedTime.text = ""
            }
            data.giftCode!!.state == GiftCodeStatusDto.TAKEN -> {
                setupConfirmState()
                codeAccount.text = data.paySystem!!.title
            }
            // An expired code shows its expiry time with a prefix when one exists. Otherwise it
            // shows the bare processed time.
            data.giftCode!!.state == GiftCodeStatusDto.EXPIRED -> {
                setupExpiredState()
                codeAccount.text = data.paySystem!!.title
                processedTime.text = if (data.giftCode!!.expireTime != null) {
                    "${asString(R.string.expired_at_text)} ${data.giftCode!!.expireTime.formatString()}"
                } else {
                    data.processedTime.formatString()
                }
            }
            else -> {
                // Catches every gift-code state not named above and gives it the confirmed layout.
                // Its time text follows the same expiry rule as the EXPIRED branch.
                setupConfirmedState()
                codeAccount.text = data.paySystem!!.title
                processedTime.text = if (data.giftCode!!.expireTime != null) {
                    "${asString(R.string.expired_at_text)} ${data.giftCode!!.expireTime.formatString()}"
                } else {
                    data.processedTime.formatString()
                }
            }
        }
        // The holder is recycled, so the code tag and its buttons are reset first. Otherwise a row
        // whose code is not shown would keep the previous item's code.
        codeValue.tag = ""
        shareButton.hide()
        copyButton.hide()
        // The get and confirm buttons carry the withdrawal id as text in their tags, even in
        // layouts where those buttons are hidden.
        getButton.tag = "${data.id}"
        confirmButton.tag = "${data.id}"

        // Only TAKEN and the catch-all states show a code. For example, a TAKEN code "X1" puts
        // "X1" into the code text and into the tags of the code view, the share button and the
        // copy button. An EXPIRED code with the same value leaves the buttons hidden and the tag
        // empty.
        if (data.giftCode!!.code != null && data.giftCode!!.state != GiftCodeStatusDto.EMPTY
            && data.giftCode!!.state != GiftCodeStatusDto.GIVEN
            && data.giftCode!!.state != GiftCodeStatusDto.EXPIRED
        ) {
            shareButton.show()
            shareButton.tag = data.giftCode!!.code
            copyButton.show()
            copyButton.tag = data.giftCode!!.code
            codeValue.text = data.giftCode!!.code
            codeValue.tag = data.giftCode!!.code
        }
    }

    /**
     * The Russian pattern is created on every call, while every other language uses the shared
     * IxriTecUtil.DATE_FORMAT instance.
     */
    private fun Long?.formatString(): String {
        // Russian locales get a year-first, dot-separated pattern built on each call. All other
        // locales share IxriTecUtil.DATE_FORMAT.
        val format: DateFormat = if (Locale.getDefault().language.equals("ru", true)) {
            SimpleDateFormat("yyyy.MM.dd HH:mm")
        } else {
            IxriTecUtil.DATE_FORMAT
        }
        // The receiver is a timestamp passed to Date, and a null receiver throws at the non-null
        // assertion. This is why callers of this formatter need a present time.
        return format.format(Date(this!!))
    }

    private fun setupEmptyState() {
        codeValue.setText(R.string.withdrawal_default_data)
        codeValue.setBackgroundResource(R.drawable.event_layout_background)
        codeBlur.hide()
        processedTime.setTextColor(asColor(R.color.textAlterColor))
        processedTime.show()
        helpButton.hide()
        getButton.invisible()
        receiveButton.hide()
        confirmButton.hide()
        redeemButton.hide()
        actionsLinearLayout.invisible()
        collectView.show()
        collectView.setTextColor(asColor(R.color.taskButtonBackgroundColor))
        collectView.text = asString(R.string.collect_button_text)
        collectView.setCompoundDrawablesWithIntrinsicBounds(asDrawable(R.drawable.ic_check), null, null, null)
        refreshImage.hide()
    }

    /**
     * Hides the code behind the blur. It shows the receive button only for READY, and shows the
     * refresh image for every other state that gets here.
     */
    private fun setupDefaultReceiveState(state: WithdrawalStateDto?, processedTimeData: Long) {
        codeValue.text = ""
        codeBlur.show()
        processedTime.setTextColor(asColor(R.color.expired_state_color))
        // A zero timestamp gives empty text instead of a formatted date.
        processedTime.text = if (processedTimeData == 0L) "" else processedTimeData.formatString()
        processedTime.show()
        helpButton.hide()
        if (state == WithdrawalStateDto.READY) {
            receiveButton.show()
            refreshImage.hide()
        } else {
            receiveButton.invisible()
            refreshImage.show()
        }
        getButton.invisible()
        confirmButton.hide()
        redeemButton.hide()
        actionsLinearLayout.invisible()
        collectView.invisible()
    }

    /**
     * Shows the help button and the error label with a close icon. The processed time is hidden,
     * so no date is shown for a record that is not ready.
     */
    private fun setupNotReadyReceiveState(notReadyReasonDto: NotReadyReasonDto?) {
        codeValue.text = ""
        codeBlur.show()
        val errorColor = asColor(R.color.expired_state_color)
        processedTime.hide()
        helpButton.show()
        receiveButton.hide()
        getButton.invisible()
        confirmButton.hide()
        redeemButton.hide()
        actionsLinearLayout.invisible()
        collectView.show()
        collectView.text = asString(R.string.main_base_error_label)
        collectView.setTextColor(errorColor)
        collectView.setCompoundDrawablesWithIntrinsicBounds(asDrawable(R.drawable.ic_close), null, null, null)
        refreshImage.hide()
    }

    private fun setupErrorReceiveState(processedTimeData: Long) {
        codeValue.text = ""
        codeBlur.show()
        val errorColor = asColor(R.color.expired_state_color)
        processedTime.setTextColor(errorColor)
        // Zero gives empty text, and any other value is written as the plain number. The view is
        // hidden on the next line, so this text is not seen in this layout.
        processedTime.text = if (processedTimeData == 0L) "" else processedTimeData.toString()
        processedTime.hide()
        helpButton.show()
        receiveButton.hide()
        getButton.invisible()
        confirmButton.hide()
        redeemButton.hide()
        actionsLinearLayout.invisible()
        collectView.show()
        collectView.text = asString(R.string.main_base_error_label)
        collectView.setTextColor(errorColor)
        collectView.setCompoundDrawablesWithIntrinsicBounds(asDrawable(R.drawable.ic_close), null, null, null)
        refreshImage.hide()
    }

    /**
     * Used both for records with no gift code and for GIVEN codes. Only the get button is visible,
     * and the code stays blurred.
     */
    private fun setupDefaultState() {
        codeValue.text = ""
        codeBlur.show()
        processedTime.setTextColor(asColor(R.color.expired_state_color))
        processedTime.show()
        helpButton.hide()
        getButton.show()
        receiveButton.hide()
        confirmButton.hide()
        redeemButton.hide()
        actionsLinearLayout.invisible()
        collectView.invisible()
        refreshImage.hide()
    }

    /**
     * Unblurs the code area and shows the confirm button together with the action row, which holds
     * the share and copy buttons. The collect view is prepared with its label but stays invisible.
     */
    private fun setupConfirmState() {
        codeValue.text = ""
        codeValue.setBackgroundResource(R.drawable.event_layout_background)
        codeBlur.hide()
        processedTime.hide()
        helpButton.hide()
        getButton.hide()
        receiveButton.hide()
        confirmButton.show()
        actionsLinearLayout.show()
        collectView.invisible()
        // The redeem button is shown only when either code flag is set. This method makes no call
        // to hide it.
        if (isPubgCodes || isUcCodes)
            redeemButton.show()
        collectView.setTextColor(asColor(R.color.textMainColor))
        collectView.text = asString(R.string.collect_button_text)
        collectView.setCompoundDrawablesWithIntrinsicBounds(asDrawable(R.drawable.ic_check), null, null, null)
        refreshImage.hide()
    }

    /**
     * Shows the code unblurred with the collect label and a check icon. No action buttons are
     * shown, although setEventData may still reveal share and copy.
     */
    private fun setupConfirmedState() {
        codeValue.text = ""
        codeValue.setBackgroundResource(R.drawable.event_layout_background)
        codeBlur.hide()
        processedTime.setTextColor(asColor(R.color.expired_state_color))
        processedTime.show()
        helpButton.hide()
        getButton.hide()
        receiveButton.hide()
        confirmButton.hide()
        actionsLinearLayout.invisible()
        redeemButton.hide()
        collectView.show()
        collectView.setTextColor(asColor(R.color.taskButtonBackgroundColor))
        collectView.text = asString(R.string.collect_button_text)
        collectView.setCompoundDrawablesWithIntrinsicBounds(asDrawable(R.drawable.ic_check), null, null, null)
        refreshImage.hide()
    }

    /**
     * Keeps the code blurred and labels the row as expired in the error colour with a close icon.
     */
    private fun setupExpiredState() {
        codeValue.text = ""
        codeBlur.show()
        processedTime.setTextColor(asColor(R.color.expired_state_color))
        processedTime.show()
        helpButton.hide()
        getButton.invisible()
        receiveButton.hide()
        confirmButton.hide()
        redeemButton.hide()
        actionsLinearLayout.invisible()
        collectView.show()
        collectView.setTextColor(asColor(R.color.expired_state_color))
        collectView.text = asString(R.string.expired_button_text)
        collectView.setCompoundDrawablesWithIntrinsicBounds(asDrawable(R.drawable.ic_close), null, null, null)
        refreshImage.hide()
    }
}
