/*
 * Shows the cybersport screen: it loads a top list through Network.cybersportTop, hands it to the
 * CybersportTop view, then picks a layout from IxriTecUtil.twitchChannel. With no stored channel
 * it shows the starting form, and otherwise the inited form prefilled with that channel. A Twitch
 * link typed by the user is checked and rewritten by tryToStartUsingCybersport and
 * getTwitchAccountName into a full channel address, which Network.cybersportStart sends; a
 * successful reply switches to the inited form. Both requests go through trySendRequest and
 * doAsyncAndThenUi, so the response handlers run later and reach the views through requireView.
 */
package com.ixritec.common.gui.fragments

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.Toast
import com.ixritec.common.R
import com.ixritec.common.config.AppConfig
import com.ixritec.common.config.uifc.UIFlavorConfig
import com.ixritec.common.gui.base.BaseFragment
import com.ixritec.common.gui.util.dialogs.showNoConnectionDialog
import com.ixritec.common.gui.util.dialogs.showResponseErrorDialog
import com.ixritec.common.gui.util.views.CybersportTop
import com.ixritec.common.network.Network
import com.ixritec.common.network.models.cybersport.CybersportStartRequest
import com.ixritec.common.network.models.cybersport.CybersportUserResponse
import com.ixritec.common.util.IxriTecUtil
import com.ixritec.common.util.appName
import com.ixritec.common.util.fullCurrencyStr
import com.ixritec.common.util.gameName
import com.ixritec.common.util.parseErrorBodyAsResponseOrNull
import com.ixritec.common.util.rewardPlaceholder
import com.ixritec.common.util.startWebviewActivity
import com.ixritec.common.util.toast
import com.ixritec.common.util.helpers.asFormattedString
import com.ixritec.common.util.helpers.asString
import com.ixritec.common.util.helpers.hide
import com.ixritec.common.util.helpers.setSpannedText
import com.ixritec.common.util.helpers.show
import com.ixritec.common.util.helpers.showIf
import kotlinx.android.synthetic.main.cybersport.view.*
import retrofit2.Response

/**
 * Uses the cybersport layout and passes its resolved title string up to BaseFragment.
 */
class CybersportFragment: BaseFragment(R.layout.cybersport, R.string.main_menu_cybersport_title.asString()) {

    companion object {
        fun create() = CybersportFragment()
        const val TAG = "CYBERSPORT"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Adds the cybersport flavor configs to the inherited uifcs collection before any view is
        // built.
        uifcs.addAll(UIFlavorConfig.cybersportUifc)
    }

    /**
     * Shows the spinner first, then wires the checkboxes, tap-to-collapse texts, pull-to-refresh
     * and link texts, and ends by starting the first top request.
     */
    override fun initUI(view: View, savedInstanceState: Bundle?) {

        // Pull-to-refresh stays disabled until the first response enables it in the inited or
        // success state, or on a failed load.
        setupLoadingState()

        // set while one checkbox programmatically unchecks the other, so the other's listener skips its own uncheck
        var forceClose = false
        requireView().how_to_start_stream_tv_text?.let {
            // Trace: with terms open, checking this box sets forceClose and unchecks terms; the
            // terms listener then sees the flag, clears it and leaves this box checked. Without
            // the flag it would find this box checked and uncheck it as well, closing both.
            it.setOnCheckedChangeListener { buttonView, isChecked ->
                requireView().how_to_start_stream_text_tv.showIf(isChecked)
                if (forceClose) {
                    forceClose = false
                } else if (requireView().terms_start_state_tv_text.isChecked){
                    forceClose = true
                    requireView().terms_start_state_tv_text.isChecked = false
                }
            }
        }
        requireView().terms_start_state_tv_text?.let {
            it.setOnCheckedChangeListener { buttonView, isChecked ->
                requireView().terms_text_start_state_tv_text.showIf(isChecked)
                // Mirror of the first listener, so at most one help text is open at a time.
                if (forceClose) {
                    forceClose = false
                } else if (requireView().how_to_start_stream_tv_text.isChecked) {
                    forceClose = true
                    requireView().how_to_start_stream_tv_text.isChecked = false
                }
            }
        }

        //click outside checkboxes
        requireView().how_to_start_stream_text_tv?.let {
            // Tapping the expanded text unchecks its box, and that box's listener then hides the
            // text.
            it.setOnClickListener {
                requireView().how_to_start_stream_tv_text.isChecked = false
            }
        }
        //click outside checkboxes
        requireView().terms_text_start_state_tv_text?.let {
            it.setOnClickListener {
                requireView().terms_start_state_tv_text.isChecked = false
            }
        }

        // Pull-to-refresh reruns the same top request; the response handler later sets
        // isRefreshing back to false.
        requireView().cybersport_swipe_refresh?.setOnRefreshListener {
            updateCybersportTop()
        }

        view.findViewById<TextView>(R.id.cybersport_how_to_start_stream_instruction_first)?.let {
            // Gives the text the link color and a click that opens a web view; apply then supplies
            // the resource string that is shown.
            it.setSpannedText {
                foreground(R.color.cybersport_link_text_color)
                onClick {
                    startWebviewActivity("https://www.twitch.tv")
                }
            }.apply(R.string.cybersport_how_to_start_stream_instruction_first.asString())
        }

        view.findViewById<TextView>(R.id.cybersport_how_to_start_stream_instruction_second)?.let {
            it.setSpannedText {
                foreground(R.color.cybersport_link_text_color)
                onClick {
                    // Opens a fixed streaming dashboard address in a web view.
                    startWebviewActivity("https://dashboard.twitch.tv/u/examplestreamer/broadcast")
                }
            }.apply(R.string.cybersport_how_to_start_stream_instruction_second.asString())
        }

        view.findViewById<TextView>(R.id.cybersport_terms_condition_third)?.let {
            it.setSpannedText {
                foreground(R.color.cybersport_link_text_color)
                onClick {
                    startWebviewActivity(AppConfig.googlePlayUrl)
                }
            }.apply(R.string.cybersport_terms_condition_third.asString(appName(), AppConfig.googlePlayUrl))
        }

        view.findViewById<TextView>(R.id.cybersport_terms_condition_fifth)?.let {
            it.setSpannedText {
                // Styled in black only, with no click handler.
                foreground(android.R.color.black)
            }.apply(R.string.cybersport_terms_condition_fifth.asString(rewardPlaceholder()))
        }

        view.findViewById<TextView>(R.id.cybersport_how_to_start_stream_instruction_sixth)?.let {
            // The game name is inserted into the string as a format argument.
            it.text = R.string.cybersport_how_to_start_stream_instruction_sixth.asString(gameName())
        }

        view.findViewById<TextView>(R.id.cybersport_how_to_start_stream_instruction_eighth)?.let {
            it.text = R.string.cybersport_how_to_start_stream_instruction_eighth.asString(gameName())
        }

        updateCybersportTop()
    }

    private fun updateCybersportTop() {
        trySendRequest {
            // The reply is passed to onCybersportTopResponse, which runs after initUI or the
            // refresh callback has already returned.
            doAsyncAndThenUi({ Network.cybersportTop() }, {
                onCybersportTopResponse(it)
            })
        }
    }

    /**
     * Hides the content, shows the spinner and disables pull-to-refresh so no refresh can start
     * during the first load.
     */
    private fun setupLoadingState() {
        requireView().cybersport_start_state_sv?.hide()
        requireView().progress_bar?.show()
        requireView().cybersport_swipe_refresh?.isEnabled = false
    }

    private fun setupTop(data: List<CybersportUserResponse>) {
        // The fragment's view may be gone by the time the async reply arrives; returning here
        // avoids requireView throwing IllegalStateException.
        view ?: return

        // Each user becomes a TopItem of name and icon URL, keeping the server's order.
        requireView().cybersport_top?.setTopItems(data.map { CybersportTop.TopItem(it.name, it.iconUrl) })
    }

    private fun setupStartingState(data: List<CybersportUserResponse>) {
        view ?: return

        requireView().cybersport_start_state_sv?.show()
        requireView().progress_bar?.hide()

        // Both the button click and the keyboard Done action below lead to
        // tryToStartUsingCybersport.
        requireView().start_using_cybersport_btn?.isActivated = true
        requireView().start_using_cybersport_btn?.text = R.string.cybersport_start_btn_text.asString()

        requireView().main_title_start_state_tv_text?.text = R.string.cybersport_main_title.asFormattedString(gameName(),
                rewardPlaceholder())
        requireView().cybersport_top_caption_tv?.text = R.string.cybersport_top_text.asFormattedString(10)

        requireView().cybersport_link_to_twitch_caption?.show()
        requireView().cybersport_link_to_twitch_et?.show()

        requireView().how_to_start_stream_tv_text?.show()

        requireView().start_using_cybersport_btn?.setOnClickListener {
            requireView().cybersport_link_to_twitch_et?.clearFocus()
            tryToStartUsingCybersport()
        }

        requireView().cybersport_link_to_twitch_et?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                tryToStartUsingCybersport()
                true
            } else {
                false
            }
        }
    }

    private fun tryToStartUsingCybersport() {
        val twitch = requireView().cybersport_link_to_twitch_et?.text.toString().trim()

        // A link must start with one of these forms, or else be a bare name made only of word
        // characters.
        val possiblePrefixes = listOf(
                "twitch.tv/",
                "www.twitch.tv/",
                "https://twitch.tv/",
                "https://www.twitch.tv/",
                "http://twitch.tv/",
                "http://www.twitch.tv/")

        // Examples: "abc" passes through the word-character check; "twitch.tv/abc" passes through
        // a prefix; "twitch.tv/" passes a prefix but yields an empty name and gets the toast;
        // "youtube.com/abc" fails both checks and gets the toast.
        if (twitch.isNotBlank() &&
                (possiblePrefixes.any(twitch::startsWith) || twitch.matches("\\w+".toRegex()))
                && getTwitchAccountName(twitch).isNotBlank()) {
            // The field stays disabled while the request runs; the failure path of
            // onCybersportStartResponse or setupInitedState enables it again.
            requireView().cybersport_link_to_twitch_et?.isEnabled = false
            val cybersportStartRequest = CybersportStartRequest("https://www.twitch.tv/${getTwitchAccountName(twitch)}")
            trySendRequest {
                doAsyncAndThenUi({ Network.cybersportStart(cybersportStartRequest) }, {
                    onCybersportStartResponse(it)
                })
            }
        } else {
            Toast.makeText(context, R.string.cybersport_fill_twitch_link_error, Toast.LENGTH_LONG).show()
        }
    }

    private fun getTwitchAccountName(twitchAccount: String): String {
        // Any exception from the substring calls yields "", e.g. "twitch.tv/" asks for
        // substring(10, 9) and throws, so the caller rejects the input.
        return try {
            val url = twitchAccount
            when {
                url.endsWith("/") -> {
                    when {
                        !url.matches("\\w+".toRegex()) -> url.substring(url.indexOf("twitch.tv/") + 10, url.length - 1)
                        else -> url
                    }
                }
                else -> {
                    // Without a trailing slash the part after the last "/" is kept; a bare "abc"
                    // has lastIndexOf -1, so the index becomes 0 and the whole string is returned.
                    url.substring(url.lastIndexOf('/') + 1)
                }
            }
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Shows the form with the given channel, enables pull-to-refresh and stops both spinners.
     */
    private fun setupInitedState(data: CybersportUserResponse) {
        requireView().start_using_cybersport_fl?.hide()
        requireView().cybersport_start_state_sv?.show()
        requireView().cybersport_swipe_refresh?.show()
        requireView().cybersport_swipe_refresh?.isEnabled = true
        requireView().cybersport_swipe_refresh?.isRefreshing = false
        requireView().progress_bar?.hide()

        requireView().start_using_cybersport_btn?.text = R.string.cybersport_start_btn_text.asString()

        requireView().main_title_start_state_tv_text?.text = R.string.cybersport_main_title.asFormattedString(gameName(),
                rewardPlaceholder())
        requireView().cybersport_top_caption_tv?.text = R.string.cybersport_top_text.asFormattedString(10)

        requireView().cybersport_link_to_twitch_caption?.show()
        requireView().cybersport_link_to_twitch_et?.show()
        requireView().cybersport_link_to_twitch_et?.setText(data.channelUrl.replace("https://www.",""))
        requireView().cybersport_link_to_twitch_et?.isEnabled = true
        // Done in this state submits the shown text again through the same check.
        requireView().cybersport_link_to_twitch_et?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                tryToStartUsingCybersport()
                true
            } else {
                false
            }
        }

        requireView().how_to_start_stream_tv_text?.show()
    }

    /**
     * Like setupInitedState, but it also reveals the success block with an earned text formatted
     * from 100 through fullCurrencyStr, and it leaves the link field's text unchanged.
     */
    private fun setupSuccessState() {
        requireView().start_using_cybersport_fl.hide()
        requireView().cybersport_start_state_sv.show()
        requireView().cybersport_swipe_refresh.show()
        requireView().cybersport_swipe_refresh.isEnabled = true
        requireView().cybersport_swipe_refresh.isRefreshing = false
        requireView().progress_bar.hide()

        requireView().start_using_cybersport_btn.text = R.string.cybersport_start_btn_text.asString()

        requireView().main_title_start_state_tv_text.text = R.string.cybersport_main_title.asFormattedString(gameName(),
                rewardPlaceholder())
        requireView().cybersport_top_caption_tv.text = R.string.cybersport_top_text.asFormattedString(10)

        requireView().cybersport_success.show()
        requireView().cybersport_earned_text_tv.text = R.string.cybersport_success_earned.asFormattedString(100.fullCurrencyStr())

        requireView().cybersport_link_to_twitch_caption.show()
        requireView().cybersport_link_to_twitch_et.show()
        requireView().cybersport_link_to_twitch_et.isEnabled = true

        requireView().how_to_start_stream_tv_text.show()
    }

    fun onCybersportTopResponse(response: Response<List<CybersportUserResponse>>?) {

        // A null response and a response without a body both take this failure branch.
        if (response?.body() == null) {
            // The spinners stop and pull-to-refresh is enabled, so the user can try again.
            requireView().progress_bar?.hide()
            requireView().cybersport_swipe_refresh?.isEnabled = true
            requireView().cybersport_swipe_refresh?.isRefreshing = false
            // Each step returns null on failure, so a missing error body or one that cannot be
            // parsed leads to the no-connection dialog.
            val error = response?.errorBody()?.string()?.parseErrorBodyAsResponseOrNull()?.exception?.message
            if (error != null) {
                Toast.makeText(context, error, Toast.LENGTH_LONG).show()
            } else {
                // The dialog's callback repeats the top request.
                showNoConnectionDialog({ updateCybersportTop() })
            }
        } else {
            // Inside this branch the body is non-null, so list is never null here.
            val list = response.body()
            list?.let { setupTop(it) }
            // The stored channel, not the list, decides the layout; the top view has already been
            // filled either way.
            if (IxriTecUtil.twitchChannel == null && list != null) {
                setupStartingState(list)
            } else {
                // Reached only when a channel is stored, because list is non-null in this branch,
                // so the non-null assertion holds.
                setupInitedState(IxriTecUtil.twitchChannel!!)
            }
        }
    }


    fun onCybersportStartResponse(response: Response<CybersportUserResponse>?) {
        // Shared by every failure path so the field disabled in tryToStartUsingCybersport becomes
        // editable again.
        val enableEditing = {
            requireView().cybersport_link_to_twitch_et.isEnabled = true
        }
        if (response?.body() == null) {
            val error = response?.errorBody()?.string()?.parseErrorBodyAsResponseOrNull()?.exception?.message
            enableEditing()
            // A parsed server message is shown as a toast and a raw response as an error dialog; a
            // null response only re-enables the field.
            if (error != null) {
                Toast.makeText(context, error, Toast.LENGTH_LONG).show()
            } else if (response != null) {
                showResponseErrorDialog(requireActivity(), response)
            }
        } else {
            toast(R.string.account_changes_saved_message)
            // The channel returned by the server is what the inited form shows and prefills.
            setupInitedState(response.body()!!)
        }
    }

}
