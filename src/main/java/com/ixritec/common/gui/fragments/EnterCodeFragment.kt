/*
 * Lets the user enter a bonus or invite code, sends it to the server and shows a success or error
 * dialog based on the reply. A submit click with non-blank text calls Network.useBonusCode inside
 * doAsync, then passes the response to onBonusResult through doOnUi. The fragment is popped from
 * the back stack by the cancel button or by OK in the success dialog. The keyboard callbacks are
 * empty, and the view key listener edits the code field directly.
 */
package com.ixritec.common.gui.fragments

import android.annotation.SuppressLint
import android.inputmethodservice.Keyboard
import android.inputmethodservice.KeyboardView
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.MainThread

import com.ixritec.common.R
import com.ixritec.common.config.BString
import com.ixritec.common.config.uifc.UIFlavorConfig
import com.ixritec.common.gui.base.BaseFragment
import com.ixritec.common.gui.util.dialogs.showAnyErrorDialog
import com.ixritec.common.gui.util.dialogs.showSuccessEventDialog
import com.ixritec.common.network.Network
import com.ixritec.common.network.models.BonusCodeUseResponseDto
import com.ixritec.common.util.parseErrorBodyAsResponseOrNull
import com.ixritec.common.util.helpers.asString
import com.ixritec.common.util.helpers.hide

import retrofit2.Response

class EnterCodeFragment : BaseFragment(R.layout.refcode_enter_dialog, R.string.app_name.asString()),
    KeyboardView.OnKeyboardActionListener, View.OnKeyListener {
    companion object {
        const val TAG: String = "ENTER_BONUS_CODE"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        uifcs += UIFlavorConfig.promoCodeUifc
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initUI(view: View, savedInstanceState: Bundle?) {

        // This runs on any focus change, gained or lost, and always centres the text.
        requireView().findViewById<EditText>(R.id.refCode).setOnFocusChangeListener { _, _ ->
            requireView().findViewById<EditText>(R.id.refCode).gravity = Gravity.CENTER
        }

        requireView().findViewById<Button>(R.id.refCodeBtn).setOnClickListener {
            // Whitespace-only input such as "  " counts as blank, so it shows the invalid-code
            // dialog and makes no network call.
            if (requireView().findViewById<EditText>(R.id.refCode).text.toString().isBlank()) {
                showAnyErrorDialog(declineMessage = R.string.enter_code_code_invalid_message.asString())
            } else
                doAsync {
                    // The text is sent exactly as typed, without trimming.
                    val bonusCode =
                        requireView().findViewById<EditText>(R.id.refCode).editableText.toString()
                    val bonusResponse = Network.useBonusCode(bonusCode)
                    // onBonusResult shows dialogs and is marked @MainThread, so the response is
                    // handed back to the UI thread first.
                    doOnUi {
                        onBonusResult(bonusResponse = bonusResponse)
                    }
                }

        }

        requireView().findViewById<Button>(R.id.refCodeCancelBtn).setOnClickListener {
            parentFragmentManager.popBackStack()
        }

        requireView().findViewById<TextView>(R.id.tv_invite_code_instruction).hide()

        requireView().findViewById<TextView>(R.id.refCodeTipLabel).text = BString.bonusCodeEnterLabelCommonString()
    }

    @MainThread
    internal fun onBonusResult(bonusResponse: Response<BonusCodeUseResponseDto>?) {
        // A null response fails this check and takes the error branch.
        if (bonusResponse?.isSuccessful == true) {
            // Only a body result of "REF_CODE" selects the invite message. Any other result, or a
            // null body, selects the promo message.
            val messageString = if (bonusResponse.body()?.result == "REF_CODE") {
                R.string.enter_code_invite_code_accepted_message.asString()
            } else {
                R.string.enter_code_promo_code_accepted_message.asString()
            }
            showSuccessEventDialog(
                requireContext(),
                text = messageString,
                onOkClicked = {
                    parentFragmentManager.popBackStack()
                }).apply {
                // The dialog cannot be dismissed by back or outside touch, so the fragment is
                // popped only through the OK callback.
                setCancelable(false)
            }
        } else {
            // If any step yields null (no error body, an unparsable body or no exception), the
            // generic invalid-code message is used. Only the type "REF_CODE_ALREADY_SET" selects
            // the repeated-referrer message.
            val errorResource =
                if (bonusResponse?.errorBody()
                        ?.string()
                        ?.let { parseErrorBodyAsResponseOrNull(it) }
                        ?.exception?.type == "REF_CODE_ALREADY_SET"
                ) {
                    R.string.enter_code_repeated_referrer_failure
                } else {
                    R.string.enter_code_code_invalid_message
                }
            showAnyErrorDialog(declineMessage = errorResource.asString())
        }
    }

    /**
     * All keyboard-action callbacks are empty. Text editing happens in onKey(View, Int, KeyEvent).
     */
    override fun swipeRight() {
    }

    override fun onPress(primaryCode: Int) {
    }

    override fun onRelease(primaryCode: Int) {
    }

    override fun onKey(primaryCode: Int, keyCodes: IntArray) {
    }

    override fun onText(text: CharSequence?) {
    }

    override fun swipeLeft() {
    }

    override fun swipeDown() {
    }

    override fun swipeUp() {
    }

    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        val text = requireView().findViewById<EditText>(R.id.refCode).editableText.toString()
        // Delete removes the last character, so "AB" becomes "A". Whitespace-only text counts as
        // blank and is left unchanged.
        if (keyCode == Keyboard.KEYCODE_DELETE) {
            if (!text.isBlank()) {
                requireView().findViewById<EditText>(R.id.refCode)
                    .setText(text.substring(0, text.length - 1))
            }

        } else {
            // Any other key code is appended as a character, so code 65 appends 'A'.
            requireView().findViewById<EditText>(R.id.refCode)
                .setText("$text${keyCode.toChar()}")
        }
        // Returning true marks every key event as handled.
        return true
    }
}
