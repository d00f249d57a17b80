/*
 * Drives the launch path through AppFlow against StandInServer, then reads the resulting profile
 * over Network to check what the server recorded. agreement() walks the launch, skips the invite
 * code and stops on the agreement screen. Several cases start from there.
 */
package com.ixritec.common.gui.activities

import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import com.ixritec.common.AppFlow
import com.ixritec.common.SignedIn
import com.ixritec.common.R
import com.ixritec.common.config.AppConfig
import com.ixritec.common.network.Network
import com.ixritec.common.network.models.cybersport.CybersportStartRequest
import com.ixritec.common.network.models.profile.UserResponseDto
import com.ixritec.common.util.preferences.Preferences
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 3 (launch: profile, invite code, agreement when due, main screen), job 5 (the agreement), job 22 (the streams). */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    private val flow = AppFlow()

    /**
     * Reads the signed-in user's profile; the !! operators make the case fail if the response or
     * its body is missing.
     */
    private fun profile(): UserResponseDto = runBlocking { Network.getProfile(false, null) }!!.body()!!

    private fun agreement(): AgreementActivity {
        flow.start(LaunchActivity::class.java).reach<InviteCodeActivity>()
        // Cancelling the invite code moves on to the agreement, which is due for a new account.
        flow.click(R.id.refCodeCancelBtn)
        return flow.reach()
    }

    @Test
    fun agreementDueIsAcceptedThenMainScreenAndNextLaunchGoesStraightThere() {
        val agree = agreement().findViewById<Button>(R.id.button_agree)
        assertFalse(agree.isEnabled)
        flow.top!!.findViewById<CheckBox>(R.id.checkbox_agreement).performClick()
        assertTrue(agree.isEnabled)
        agree.performClick()
        flow.reachMain()
        assertEquals(true, profile().user?.agreementAccepted)
        // A second flow with the same email must skip both the invite code and the agreement, so
        // only two screens are seen.
        val next = AppFlow(flow.email).start(LaunchActivity::class.java)
        next.reachMain()
        assertEquals(listOf("LaunchActivity", "MainActivity"), next.seen)
    }

    @Test
    fun declinedAgreementLeavesTheApp() {
        agreement()
        flow.click(R.id.button_disagree)
        // Declining finishes every activity, leaving no top screen.
        flow.until { flow.top == null }
        assertFalse("MainActivity" in flow.seen)
        assertEquals(false, profile().user?.agreementAccepted)
    }

    @Test
    fun inviteCodeEnteredAtLaunchSetsTheReferrer() {
        agreement()
        // The first user's id serves as the invite code. Clearing the session makes the next flow
        // sign in as a new user, whose profile the final check reads.
        val code = profile().user!!.userId!!
        Preferences.activeSessionId.clear()
        val invited = AppFlow().start(LaunchActivity::class.java)
        invited.reach<InviteCodeActivity>().findViewById<EditText>(R.id.refCode).setText(code)
        invited.click(R.id.refCodeBtn)
        invited.reach<AgreementActivity>()
        assertEquals(true, profile().hasReferrer)
    }

    @Test
    fun theLaunchGivesThePlayerTheStreamsFoundForTheTwitchConfig() {
        SignedIn.user()
        // A name built from nanoTime keeps its count in the id list apart from channels registered
        // by earlier cases on the same server.
        val name = "ch${System.nanoTime()}"
        runBlocking { Network.acceptAgreement(); Network.cybersportStart(CybersportStartRequest("https://www.twitch.tv/$name")) }
        // Cleared so the launch sets up the stream again instead of reusing one from an earlier
        // case.
        AppConfig.streamType = null
        val main = flow.start(LaunchActivity::class.java).reachMain()
        // The user's own cybersport channel first, and again among the Twitch search's results.
        val ids = AppConfig.twitchStream.streamsList!!
        assertEquals(listOf(0, 2), listOf(ids.indexOf(name), ids.count { it == name }))

        main.findViewById<View>(R.id.ivPlay).performClick()
        val web = shadowOf(main.findViewById<WebView>(R.id.twitchHeader))
        // The player page loads asynchronously, so the check waits for it before reading the
        // channel.
        flow.until { web.lastLoadDataWithBaseURL != null }
        assertTrue(web.lastLoadDataWithBaseURL.data.contains("channel=$name&"))
    }
}
