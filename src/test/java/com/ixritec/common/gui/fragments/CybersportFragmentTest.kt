/*
 * Checks the cybersport screen's channel link flow and its recovery from failed loads, using
 * SignedIn screens against the server and reading results from toasts and views. The first test
 * walks a link through the local check, a server refusal and a save. It then reopens the screen to
 * find the channel in the top. The second test breaks the session so that loads fail, then
 * restores it before pulling again.
 */
package com.ixritec.common.gui.fragments

import android.view.View
import android.widget.EditText
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ixritec.common.SignedIn
import com.ixritec.common.R
import com.ixritec.common.util.helpers.asString
import com.ixritec.common.util.preferences.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CybersportFragmentTest {
    @Test
    fun linkIsCheckedThenTheChannelJoinsTheTop() {
        SignedIn.user()
        val screen = SignedIn.screen(CybersportFragment.TAG)
        val view = { id: Int -> screen.get().findViewById<View>(id) }
        val link = { text: String -> (view(R.id.cybersport_link_to_twitch_et) as EditText).setText(text) }
        SignedIn.waitFor { view(R.id.cybersport_start_state_sv).visibility == View.VISIBLE }

        // Rejected before any request: the error toast is already there right after the click,
        // with no waiting.
        link("not a link!")
        view(R.id.start_using_cybersport_btn).performClick()
        assertEquals(R.string.cybersport_fill_twitch_link_error.asString(), ShadowToast.getTextOfLatestToast())

        // Accepted here, refused by the server: its message is shown and the field can be edited again.
        link("twitch.tv/some/path/")
        view(R.id.start_using_cybersport_btn).performClick()
        SignedIn.waitFor { ShadowToast.getTextOfLatestToast() == "Give the link to your Twitch channel" }
        assertTrue(view(R.id.cybersport_link_to_twitch_et).isEnabled)

        // A name taken from the nanosecond clock keeps the channel new on the server, so the top
        // can list it exactly once.
        val name = "streamer${System.nanoTime()}"
        link("https://www.twitch.tv/$name")
        view(R.id.start_using_cybersport_btn).performClick()
        SignedIn.waitFor { ShadowToast.getTextOfLatestToast() == R.string.account_changes_saved_message.asString() }
        // The saved link is shown without its scheme and www prefix.
        assertEquals("twitch.tv/$name", (view(R.id.cybersport_link_to_twitch_et) as EditText).text.toString())

        // Opened again: the top lists the channel, the profile's channel is shown.
        SignedIn.refreshProfile()
        val again = SignedIn.screen(CybersportFragment.TAG).get()
        SignedIn.waitFor { again.findViewById<View>(R.id.cybersport_start_state_sv).visibility == View.VISIBLE }
        assertEquals("twitch.tv/$name", again.findViewById<EditText>(R.id.cybersport_link_to_twitch_et).text.toString())
        val listed = arrayListOf<View>()
        // Collects the views under the top whose text contains the channel name.
        again.findViewById<View>(R.id.cybersport_top).findViewsWithText(listed, name, View.FIND_VIEWS_WITH_TEXT)
        assertEquals(1, listed.size)
    }

    @Test
    fun aFailedTopLoadCanBePulledAgain() {
        SignedIn.user()
        // Keeps the real session id so it can be put back once the failures are checked.
        val session = Preferences.activeSessionId.getString()
        // An unknown session id makes the server refuse each call with a sign-in message.
        Preferences.activeSessionId.putString("expired")
        val screen = SignedIn.screen(CybersportFragment.TAG).get()
        val refresh = screen.findViewById<SwipeRefreshLayout>(R.id.cybersport_swipe_refresh)
        SignedIn.waitFor { ShadowToast.getTextOfLatestToast() == "Please sign in again" }
        // After the failed load the progress bar is gone and pull-to-refresh stays enabled.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.progress_bar).visibility)
        assertTrue(refresh.isEnabled)

        // A pull (the layout shows its spinner, then calls the screen's listener) that fails too
        // ends its spinner; the next one loads the screen.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(refresh) as SwipeRefreshLayout.OnRefreshListener
        // The listener was read from the layout's private mListener field by reflection, because a
        // pull gesture can't be performed directly.
        val pull = { refresh.isRefreshing = true; listener.onRefresh() }
        ShadowToast.reset()
        pull()
        SignedIn.waitFor { ShadowToast.getTextOfLatestToast() == "Please sign in again" }
        // A failed refresh must reset isRefreshing, or the spinner would stay on.
        assertFalse(refresh.isRefreshing)
        Preferences.activeSessionId.putString(session)
        pull()
        SignedIn.waitFor { screen.findViewById<View>(R.id.cybersport_start_state_sv).visibility == View.VISIBLE }
    }
}
