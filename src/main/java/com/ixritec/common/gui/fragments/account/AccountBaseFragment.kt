/*
 * Shows and edits the user's account: the stored profile is loaded, a loading state is shown, and
 * a profile request refreshes the screen once it succeeds. The screen holds a pay-system spinner
 * and a game-name field. Picking a spinner row or pressing save builds a sign-up body with the
 * name and pay-system id and sends it. A successful reply writes the id and name to preferences,
 * reloads the profile and redraws the screen and widget. userProfile is the shared state and is
 * set in initUI, so the helpers that read it depend on that call having run first.
 */
package com.ixritec.common.gui.fragments.account

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import com.ixritec.common.R
import com.ixritec.common.config.AppConfig
import com.ixritec.common.config.BString
import com.ixritec.common.config.NoCurrentPaySystemException
import com.ixritec.common.config.uifc.UIFlavorConfig
import com.ixritec.common.gui.adapters.PaysystemListAdapter
import com.ixritec.common.gui.base.TranslatedBaseFragment
import com.ixritec.common.gui.util.dialogs.alert
import com.ixritec.common.gui.util.dialogs.showAnyErrorDialog
import com.ixritec.common.gui.util.dialogs.showResponseErrorDialog
import com.ixritec.common.gui.widget.updateWidget
import com.ixritec.common.network.Network
import com.ixritec.common.network.models.profile.PaySystemDto
import com.ixritec.common.network.models.profile.UserResponseDto
import com.ixritec.common.util.IxriTecUtil
import com.ixritec.common.util.fromHtml
import com.ixritec.common.util.hideKeyboard
import com.ixritec.common.util.startWebviewActivity
import com.ixritec.common.util.toast
import com.ixritec.common.util.helpers.asFormattedString
import com.ixritec.common.util.helpers.asString
import com.ixritec.common.util.helpers.asUnderlinedString
import com.ixritec.common.util.helpers.hide
import com.ixritec.common.util.helpers.invisible
import com.ixritec.common.util.helpers.putIfNotNull
import com.ixritec.common.util.helpers.reportEventMetric
import com.ixritec.common.util.helpers.reportRequestErrorMetric
import com.ixritec.common.util.helpers.setSpannedText
import com.ixritec.common.util.helpers.show
import com.ixritec.common.util.helpers.showIf
import com.ixritec.common.util.models.UserProfile
import com.ixritec.common.util.preferences.UserPreferences
import kotlinx.android.synthetic.main.account.*
import kotlinx.android.synthetic.main.account.view.*
import retrofit2.Response
import java.util.HashMap

/**
 * Layout, title and key bindings come from AccountFragmentConfig. Subclasses can override
 * showTipDialog and setPaySystem.
 */
open class AccountBaseFragment : TranslatedBaseFragment(
    AccountFragmentConfig.layoutRes,
    AccountFragmentConfig.titleText,
    AccountFragmentConfig.keyBindsMap
) {

    companion object {
        const val TAG = "ACCOUNT_FRAGMENT"
    }

    /**
     * Its first row is the SelectPsItem placeholder, followed by one PsItem per pay system. The
     * rows are rebuilt on every call to setupInitedState.
     */
    private lateinit var adapter: PaysystemListAdapter
    /**
     * This is replaced after a successful save with a fresh copy loaded from settings, which gets
     * the earlier pay-system list and the typed name copied onto it.
     */
    internal lateinit var userProfile: UserProfile

    /**
     * Returns the entry whose id equals psId, or else the first entry in the list. A null list
     * throws NoCurrentPaySystemException. For example, with psId 7 and ids [3, 5], it returns the
     * entry with id 3.
     */
    protected fun getCurrentPaySystem(): PaySystemDto {
        return userProfile.paySystemList?.firstOrNull { it.id == userProfile.psId }
            ?: userProfile.paySystemList?.first() ?: throw NoCurrentPaySystemException
    }

    internal fun getUserInput() = userNameEt?.text?.toString()

    /**
     * Returns true when the selected pay system differs from the saved psId, even if the name is
     * unchanged. Otherwise, with a saved name "abc", typing "abd" gives true, while "abc" or an
     * empty field gives false.
     */
    private fun isNewInput(): Boolean {
        val currentPsId = getCurrentPaySystem().id
        val savedUserData = UserPreferences.gameName.getString()
        val psId = UserPreferences.psId.getLong()

        // the user name only counts when the pay system requires it
        return currentPsId != psId!! ||
                (getCurrentPaySystem().gameNameRequired &&
                ((savedUserData == null && getUserInput()?.isNotEmpty() == true) ||
                savedUserData != null && savedUserData != getUserInput() && getUserInput()!!.isNotEmpty()))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        uifcs.addAll(UIFlavorConfig.accountUifc)
    }

    /**
     * The fragment stays in the loading state until onProfileResponse receives a successful reply.
     */
    override fun initUI(view: View, savedInstanceState: Bundle?) {
        this.userProfile = UserProfile.loadFromSettings()

        initViews()
        setupInitLoadingState()
        updateProfileData()
    }

    private fun initViews() {
        with(requireView()) {
            startLoginBtn.setOnClickListener { tryToSaveData() }
            emailPromptTv?.text = BString.accountUsernameInputString()
            userNameEt?.hint = BString.accountUsernameHint()

            adapter = PaysystemListAdapter(requireActivity())
            paysystemSpinner?.adapter = adapter
            // The row id given here is passed straight to setPaySystem. A selection change made in
            // code with setSelection reaches setPaySystem through this listener as well.
            paysystemSpinner?.onItemSelectedListener =
                object : SimpleSpinnerAdapter {
                    override fun onNothingSelected(parent: AdapterView<*>?) {
                        super.onNothingSelected(parent)
                    }

                    override fun onItemSelected(
                        adapter: AdapterView<*>?,
                        view: View,
                        position: Int,
                        id: Long
                    ) {
                        setPaySystem(id)
                    }
                }
        }
    }

    private fun setupInitLoadingState() {
        requireView().apply {
            accountPb.show()
            accountLl.invisible()
        }
    }

    /**
     * Takes the screen out of loading and fills every view from userProfile and the current pay
     * system. It runs after each successful profile response and each successful save.
     */
    internal fun setupInitedState() {
        requireView().apply {
            accountPb.invisible()
            accountLl.show()
            // The inherited keyTextsMap is replaced with the localizations of the current pay
            // system.
            keyTextsMap = getCurrentPaySystem().localizations
        }
        // The balance is divided by 100 and the minimum is parsed from text, so 12345 becomes
        // 123.45. An unparsable minimum gives null, which skips the styling and progress steps
        // below.
        val balance = userProfile.balance?.div(100.0)
        val remaining =  userProfile.minSumStr?.toDoubleOrNull()

        val gainedInfoStr = String.format(R.string.account_received_label.asString(), userProfile.gainedStr)

        val captionStr = "ps_prompt".asString(requireContext())
        with(requireView()) {
            captionStr?.let { paysystemCaptionTv.text = it }
            startLoginBtn.text = BString.saveUserDataString(getCurrentPaySystem())
            userBalance?.text = BString.accountBalanceString(userProfile)
            minSum?.text = BString.accountRemainingString(userProfile)
            gainedInfo?.text = gainedInfoStr.fromHtml

            if (remaining != null) {
                val withdrawInfoText = withdrawInfoTv.text.toString()
                withdrawInfoTv?.setSpannedText(withdrawInfoText)
            }

            // The progress bar rounds the bounds to whole numbers. A minimum of 50.5 gives a max
            // of 51, and a balance of 123.45 gives progress 123.
            if (remaining != null && balance != null) {
                progressBar?.max = Math.ceil(remaining).toInt()
                progressBar?.progress = Math.floor(balance).toInt()
            }


            userNameEt?.clearFocus()

            // The name field and its prompt are shown only when the current pay system needs a
            // game name.
            listOf(userNameEt, emailPromptTv)
                .showIf(getCurrentPaySystem().gameNameRequired)

            userProfile.userName?.let { userNameEt?.setText(it) }

            instructionTv.run {
                text = this.text.toString().asUnderlinedString()
                showIf(getCurrentPaySystem().meta?.showTipView == true)
                setOnClickListener { this@AccountBaseFragment.onTipClick() }
            }
        }

        val paySystems: List<PaySystemDto>? = userProfile.paySystemList
        if (paySystems != null) {
            adapter.clear()
            adapter.add(SelectPsItem)
            paySystems.forEach { adapter.add(PsItem(it)) }
            adapter.notifyDataSetChanged()

            // With one pay system or none, there is nothing to pick. If the only system needs a
            // name, the picker is hidden. If it needs no name, the save button is hidden. An empty
            // list matches neither case.
            if (paySystems.size <= 1) {
                if (paySystems.firstOrNull()?.gameNameRequired == true) {
                    requireView().paysystemCaptionTv.hide()
                    requireView().paysystemSpinner.hide()
                }
                if (paySystems.firstOrNull()?.gameNameRequired == false) {
                    requireView().startLoginBtn.hide()
                }
            }
            requireView().paysystemSpinner?.setSelection(adapter.findPositionById(userProfile.psId))
        }
    }

    protected open fun showTipDialog() {
    }

    /**
     * A null lookup means the placeholder row or an unknown id. In that case, if rows exist, the
     * saved user's psId and minimum are cleared and -1 is sent. With no rows, the code falls
     * through and only moves the selection.
     */
    protected open fun setPaySystem(id: Long) {
        val ps = adapter.findItemById(id)

        if (ps == null) {
            if (!adapter.isEmpty) {
                val savedUser = UserPreferences.user.getUser()!!.also {
                    it.psId = -1L
                    it.minSumStr = null
                }
                UserPreferences.user.putUser(savedUser)
                UserPreferences.minSum.putString(null)
                UserPreferences.psId.putLong(-1L)
                requireView().paysystemSpinner?.setSelection(0)
                sendDataToServer(-1)
                return
            }
        }

        // For a real pay system, its minimum, title and id are stored before the request is sent
        // without force, so no "saved" toast is shown.
        requireView().paysystemSpinner?.setSelection(adapter.findPositionById(id))

        ps?.minPaymentSumInCurrency?.let { UserPreferences.minSum.putString(it.toString()) }
        ps?.title?.let { UserPreferences.psLabel.putString(it) }
        // psId is stored here and again by sendDataToServer once the server accepts it. The
        // second write uses the same id.
        ps?.also { UserPreferences.psId.putLong(it.id) }

        ps?.also { sendDataToServer(it.id) }
    }

    /**
     * Does nothing unless the current pay system has meta with showTipView set. The link is
     * checked first, then the tip layout, then the video id, which is formatted into the video URL
     * mask.
     */
    private fun onTipClick() {
        val meta = getCurrentPaySystem().meta ?: return
        if (!meta.showTipView) return

        meta.tipLink?.let { startWebviewActivity(it) }
            ?: meta.tipLayout?.let { showTipDialog() }
            ?: meta.youtubeTipVideo?.let {
                startWebviewActivity(asFormattedString(R.string.main_youtube_video_url_mask, it))
            }
    }

    /**
     * The profile is fetched with readNews false and no blacklist, and its response goes to
     * onProfileResponse.
     */
    private fun updateProfileData() {
        trySendRequest {
            doAsyncAndThenUi({
                Network.getProfile(
                    readNews = false,
                    getBlacklist = null
                )
            }) { response: Response<UserResponseDto>? ->
                onProfileResponse(response)
            }
        }
    }

    /**
     * Input is valid when the name is not blank, or when the pay system needs no name. A pay
     * system without a name requirement is saved at once. A changed name or pay system asks for
     * confirmation first. Otherwise the user is only told nothing changed.
     */
    private fun tryToSaveData() {
        val isInputValid =
            getUserInput()?.isNotBlank() == true || !getCurrentPaySystem().gameNameRequired
        if (!isInputValid) {
            showAnyErrorDialog(BString.accountUsernameNotValid())
            return
        }

        if (!getCurrentPaySystem().gameNameRequired) {
            sendDataToServer(getCurrentPaySystem().id, true)
        } else if (isNewInput()) {
            alert {
                titleResource = R.string.main_base_warning_label
                message = BString.userDataEditingString(getUserInput())

                okButton { sendDataToServer(getCurrentPaySystem().id, true) }
                cancelButton { requireView().userNameEt?.requestFocus() }
            }.show()
        } else {
            toast(BString.accountUsernameNotChanged())
        }
    }

    /**
     * force marks a save made with the button, which shows the "saved" toast on success. The name
     * and save button stay disabled until a reply arrives, whether it succeeds or fails.
     */
    internal fun sendDataToServer(psId: Long, force: Boolean = false) {
        val body = HashMap<String, String>()

        // "gname" is left out when the field is absent. In that case the value stored after a
        // successful save is null as well.
        body.putIfNotNull("gname", getUserInput())
        body.put("paysystem", psId.toString())

        // The list is captured here because userProfile is reloaded from settings on success, and
        // the list is copied back onto it.
        val paySystemList = userProfile.paySystemList
        requireView().apply {
            listOf(userNameEt, startLoginBtn)
                .forEach { it.isEnabled = false }
        }

        hideKeyboard()
        doAsync {
            val response = Network.signUp(body)

            doOnUi {
                requireView().apply {
                    listOf(userNameEt, startLoginBtn)
                        .forEach { it.isEnabled = true }
                }

                if (response?.isSuccessful == true) {
                    if (force) {
                        toast(R.string.account_changes_saved_message)
                    }
                    // Stored only once the server has them, so a failed save still counts as new.
                    UserPreferences.psId.putLong(psId)
                    UserPreferences.gameName.putString(body["gname"])
                    userProfile = UserProfile.loadFromSettings()
                    userProfile.paySystemList = paySystemList
                    userProfile.userName = getUserInput()

                    // The -1 sent for the placeholder row matches no entry and selects none.
                    AppConfig.selectedPaySystem = paySystemList?.firstOrNull { it.id == psId }
                    // The blackmarket flag is true only when a pay system was matched and it has
                    // secret cards enabled.
                    AppConfig.supportBlackmarket = AppConfig.selectedPaySystem?.secretCardEnabled == true

                    setupInitedState()
                    updateWidget()
                    reportEventMetric("Login Success")
                } else {
                    reportRequestErrorMetric("Login Error", response)
                    showResponseErrorDialog(response)
                }
            }
        }
    }

    /**
     * A reply counts as success only when it is HTTP-successful and its body has no exception. On
     * failure, only an error dialog is shown, and the screen stays in whatever state it was in.
     */
    internal fun onProfileResponse(response: Response<UserResponseDto>?) {
        if (response?.isSuccessful == true && response.body()?.exception == null) {
            IxriTecUtil.onUserProfileResponse(response, userProfile)
            IxriTecUtil.processEvents(activity, userProfile)

            // The merged profile is saved before the screen is redrawn, so the widget update reads
            // the new data.
            UserPreferences.user.putUser(userProfile)
            setupInitedState()
            updateWidget()
        } else {
            showResponseErrorDialog(response)
        }
    }
}
