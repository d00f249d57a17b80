/*
 * Covers sign-in through AppFlow and StandInServer. The session the launch stores in Preferences
 * is what lets later requests succeed. A refused id token leaves the sign-in button shown and no
 * session stored. An expired stored session is renewed through AuthorizeActivity. Logout from the
 * drawer clears the session until the user signs in again.
 */
package com.ixritec.common.gui.activities

import android.view.View
import com.google.android.material.navigation.NavigationView
import com.ixritec.common.AppFlow
import com.ixritec.common.R
import com.ixritec.common.StandInServer
import com.ixritec.common.network.Network
import com.ixritec.common.util.helpers.asString
import com.ixritec.common.util.preferences.Preferences
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Job 4 (sign-in and the session every request carries) and job 26 (logout from the drawer). */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private val flow = AppFlow()

    /**
     * Empty when no session is stored, so a signed-out state compares equal to "".
     */
    private fun session() = Preferences.activeSessionId.getString().orEmpty()
    /**
     * HTTP status of a profile request, showing whether the stored session is accepted.
     */
    private fun profileCode() = runBlocking { Network.getProfile(false, null) }?.code()

    @Test
    fun signInStoresSessionThatLaterRequestsCarry() {
        flow.start(LaunchActivity::class.java).reach<InviteCodeActivity>()
        assertEquals(listOf("LaunchActivity", "AuthorizeActivity", "GoogleSignInActivity", "InviteCodeActivity"), flow.seen)
        assertTrue(session().isNotBlank())
        assertEquals(200, profileCode())
        // Without the session the same request is refused with 401.
        Preferences.activeSessionId.clear()
        assertEquals(401, profileCode())
    }

    @Test
    fun refusedSignInShowsErrorAndStaysSignedOut() {
        // Makes StandInServer reject this account's id token.
        StandInServer.server.refuse("id-token:${flow.email}")
        flow.start(LaunchActivity::class.java)
        flow.until { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(R.string.main_base_cant_authorize_message.asString(), dialog.message.toString())
        assertTrue(flow.top is AuthorizeActivity)
        assertTrue(flow.top!!.findViewById<View>(R.id.google_sign_in_btn).isShown)
        assertEquals("", session())
    }

    @Test
    fun refusedRefreshShowsTheSignInButtons() {
        // A stale session forces a refresh at launch, which the refused token then makes fail.
        Preferences.activeSessionId.putString("expired")
        StandInServer.server.refuse("id-token:${flow.email}")
        flow.start(LaunchActivity::class.java)
        flow.until { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertTrue(flow.top is AuthorizeActivity)
        assertTrue(flow.top!!.findViewById<View>(R.id.google_sign_in_btn).isShown)
    }

    @Test
    fun refusedStoredSessionIsRefreshed() {
        // With no refusal set, the stale session is replaced after the launch passes through
        // AuthorizeActivity.
        Preferences.activeSessionId.putString("expired")
        flow.start(LaunchActivity::class.java).reach<InviteCodeActivity>()
        assertTrue("AuthorizeActivity" in flow.seen)
        assertNotEquals("expired", session())
    }

    @Test
    fun logoutFromDrawerSignsOutAndBackIn() {
        val main = flow.start(LaunchActivity::class.java).acceptToMain()
        // The logout entry is taken to be the navigation view's child at index 1.
        main.openDrawer()
        (main.findViewById<NavigationView>(R.id.nav_view).getChildAt(1)).performClick()
        flow.reach<AuthorizeActivity> { it.findViewById<View>(R.id.google_sign_in_btn)?.isShown == true }
        assertTrue(main.isDestroyed)
        assertEquals("", session())
        // The first click shows the account name; the second signs in and reaches the main screen.
        flow.click(R.id.google_sign_in_btn)
        flow.reach<AuthorizeActivity> { it.findViewById<View>(R.id.account_name_tv).isShown }
        flow.click(R.id.google_sign_in_btn)
        flow.reachMain()
        assertTrue(session().isNotBlank())
    }
}
