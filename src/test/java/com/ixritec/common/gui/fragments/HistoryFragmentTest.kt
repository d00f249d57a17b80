/*
 * Tests the history screen reached from the Support screen's events button: paging, refresh on a
 * swipe, and the empty and failed states. openHistory and swipeRefresh are the shared steps.
 * message reads a row's text and returns the string "null" when the row is not laid out.
 */
package com.ixritec.common.gui.fragments

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ixritec.common.R
import com.ixritec.common.SignedIn.screen
import com.ixritec.common.SignedIn.user
import com.ixritec.common.SignedIn.waitFor
import com.ixritec.common.StandInServer
import com.ixritec.common.gui.activities.FragmentActivity
import com.ixritec.common.gui.base.BaseRecyclerAdapter
import com.ixritec.common.util.preferences.Preferences
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HistoryFragmentTest {
    /** History is opened from Support's events button. */
    private fun openHistory(): FragmentActivity = screen("SUPPORT").get().apply {
        findViewById<View>(R.id.events_btn).performClick()
        waitFor { supportFragmentManager.findFragmentById(R.id.container) is HistoryFragment }
    }

    /** What a swipe down does. */
    private fun FragmentActivity.swipeRefresh() {
        val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (field.get(findViewById(R.id.history_srl)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    @Test
    fun eventsPageAndRefresh() {
        val idToken = user()
        // 24 offers plus the registration bonus make 25 events: one page of 20 and a second page
        // of 5.
        repeat(24) { StandInServer.server.completeOffer(idToken, 100) }
        val activity = openHistory()
        val list = activity.findViewById<RecyclerView>(R.id.history_rv)
        val adapter = list.adapter as BaseRecyclerAdapter<*, *>
        // Pages of 20: the rest loads as the list scrolls to its end.
        waitFor { list.scrollBy(0, 100_000); adapter.getRealItemCount() == 25 }

        // One more offer makes 26 events; after the refresh the newest is at position 0 and the
        // oldest, the registration bonus, is at 25.
        StandInServer.server.completeOffer(idToken, 100)
        activity.swipeRefresh()
        waitFor { list.scrollBy(0, 100_000); adapter.getRealItemCount() == 26 }
        assertEquals("Registration bonus", list.message(25))
        list.scrollToPosition(0)
        waitFor { list.findViewHolderForAdapterPosition(0) != null }
        // Each offer is 100 hundredths, shown as +1.00.
        assertEquals("Task completed: +1.00", list.message(0))
    }

    private fun RecyclerView.message(position: Int) =
        findViewHolderForAdapterPosition(position)?.itemView?.findViewById<TextView>(R.id.message_text_view)?.text.toString()

    @Test
    fun noEventsShowEmptyAndARefusedRequestConnectionFailed() {
        user(signUp = false)
        val empty = openHistory()
        waitFor { empty.findViewById<View>(R.id.empty_tv).visibility == View.VISIBLE }

        // An unknown session makes the server refuse the history request, which then shows as a
        // row with info_tv instead of the empty text.
        Preferences.activeSessionId.putString("expired")
        val list = openHistory().findViewById<RecyclerView>(R.id.history_rv)
        waitFor { list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.info_tv) != null }
    }
}
