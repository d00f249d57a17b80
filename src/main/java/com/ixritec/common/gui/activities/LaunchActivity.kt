package com.ixritec.common.gui.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.ixritec.common.R
import com.ixritec.common.config.AppConfig
import com.ixritec.common.config.TwitchStream
import com.ixritec.common.gui.base.BaseActivity
import com.ixritec.common.gui.util.dialogs.showAnyErrorDialog
import com.ixritec.common.gui.util.dialogs.showNoConnectionDialog
import com.ixritec.common.gui.util.dialogs.showResponseErrorDialog
import com.ixritec.common.network.Network
import com.ixritec.common.network.models.profile.UserResponseDto
import com.ixritec.common.util.IxriTecUtil
import com.ixritec.common.util.helpers.asString
import com.ixritec.common.util.preferences.Preferences

import java.net.HttpURLConnection
import java.util.Locale
import retrofit2.Response

/**
 * Takes the user from start to the main screen: sign-in when there is no session, the profile
 * (a new user signs up, with an invite code when no referrer brought them), the agreement when
 * one is due, then MainActivity.
 */
class LaunchActivity : BaseActivity() {

    /**
     * Request codes for the three screens whose results are handled in onActivityResult. Every
     * sign-in variant (main, logout, session refresh) shares RC_AUTH.
     */
    companion object {
        private const val RC_AUTH = 1
        private const val RC_INVITE = 2
        private const val RC_AGREEMENT = 3

        /**
         * The session is cleared and the user signs out through AuthorizeActivity, then starts
         * again from sign-in.
         */
        fun getLogoutIntent(context: Context, launchActivityClass: Class<out Activity>): Intent =
            Intent(context, launchActivityClass).putExtra("logout", true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a progress view is shown while the next screen is being chosen.
        setContentView(R.layout.progress_view_layout)
        // After recreation the result of the screen already started arrives in onActivityResult.
        if (savedInstanceState != null) return

        if (intent.getBooleanExtra("logout", false)) {
            // The stored session is cleared before sign-out starts.
            Preferences.activeSessionId.clear()
            startActivityForResult(AuthorizeActivity.getLogoutIntent(), RC_AUTH)
        } else if (Preferences.activeSessionId.getSafeString().isNullOrBlank()) {
            startActivityForResult(AuthorizeActivity.getMainAuthIntent(true), RC_AUTH)
        } else {
            loadProfile()
        }
    }

    private fun loadProfile() {
        doAsync {
            // Events are left unread here for the main screen to show.
            val response = Network.getProfile(readNews = false, getBlacklist = false, readEvents = false)
            doOnUi { onProfileResponse(response, false) }
        }
    }

    private fun signUp() {
        doAsync {
            // The result is handled with signedUp = true, so a retry signs up again and a new-user
            // answer is not routed back into sign-up.
            val response = Network.signUp(emptyMap())
            doOnUi { onProfileResponse(response, true) }
        }
    }

    private fun onProfileResponse(response: Response<UserResponseDto>?, signedUp: Boolean) {
        val body = response?.body()
        when {
            // With no response at all, retry repeats the same request and cancel finishes this
            // screen.
            response == null ->
                showNoConnectionDialog(this, { if (signedUp) signUp() else loadProfile() }, { finish() })
            // The server refused the stored session: it is refreshed, then the profile asked again.
            response.code() == HttpURLConnection.HTTP_UNAUTHORIZED ->
                startActivityForResult(AuthorizeActivity.getRefreshSessionIntent(), RC_AUTH)
            // This check comes after the 401 check, because a 401 also fails isSuccessful.
            !response.isSuccessful || body == null ->
                showResponseErrorDialog(response).setOnDismissListener { finish() }
            // Only a plain profile load leads to sign-up. After sign-up, isNewUser is ignored,
            // which keeps the flow from looping.
            !signedUp && body.isNewUser == true ->
                if (body.hasReferrer == true) signUp()
                else startActivityForResult(Intent(this, InviteCodeActivity::class.java), RC_INVITE)
            else -> onProfile(response, body)
        }
    }

    private fun onProfile(response: Response<UserResponseDto>, body: UserResponseDto) {
        // Null when the response describes no user.
        if (IxriTecUtil.onUserProfileResponse(response, null) == null) {
            showAnyErrorDialog(R.string.main_internal_error_message.asString()).setOnDismissListener { finish() }
            return
        }
        // The stream search reads the Twitch config and channel the profile has set; the ids found
        // go to the player through the profile.
        if (AppConfig.streamType is TwitchStream) doAsync {
            val streamIds = Network.getFilteredStreams(Locale.getDefault().language)
            // The profile is stored a second time, now with the stream ids, before the flow moves
            // on.
            doOnUi { IxriTecUtil.onUserProfileResponse(response, null, streamIds); onProfileRead(body) }
        } else onProfileRead(body)
    }

    private fun onProfileRead(body: UserResponseDto) {
        // Whether an agreement exists is saved every time, even when none is due.
        Preferences.agreementAvailable.putBoolean(body.hasAgreement == true)
        if (body.hasAgreement == true && body.user?.agreementAccepted != true) {
            startActivityForResult(Intent(this, AgreementActivity::class.java), RC_AGREEMENT)
        } else {
            openMain()
        }
    }

    private fun openMain() {
        startActivity(MainActivity.getMainIntent(this))
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            RC_AUTH -> when {
                // Any successful sign-in, sign-out or session refresh leads to a fresh profile
                // load.
                resultCode == Activity.RESULT_OK -> loadProfile()
                // An automatic sign-in that gave up is followed by the screen with the buttons;
                // a user who cancels leaves.
                data?.getBooleanExtra("auto", false) == true ->
                    startActivityForResult(AuthorizeActivity.getMainAuthIntent(false), RC_AUTH)
                else -> finish()
            }
            RC_INVITE -> {
                // An entered invite code is sent as the sign-up's referrer.
                if (resultCode == Activity.RESULT_OK) {
                    // The code is saved only when one was entered. Sign-up runs either way, so
                    // cancelling signs up without a code.
                    Preferences.playReferrer.putString(data?.getStringExtra("refCode"))
                }
                signUp()
            }
            // Declining the agreement finishes this screen without opening MainActivity.
            RC_AGREEMENT -> if (resultCode == Activity.RESULT_OK) openMain() else finish()
        }
    }
}
