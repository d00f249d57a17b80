/*
 * Checks the withdrawal history screen opened with the EVENTS tag. It covers paging, the code
 * request and confirmation on a withdrawal row, a won card's date and the empty state. Each test
 * first creates data through Network calls or StandInServer. It then opens the screen and polls
 * views with waitFor until the list reflects that data.
 */
package com.ixritec.common.gui.fragments

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixritec.common.R
import com.ixritec.common.SignedIn.screen
import com.ixritec.common.SignedIn.user
import com.ixritec.common.SignedIn.waitFor
import com.ixritec.common.StandInServer
import com.ixritec.common.config.AppConfig
import com.ixritec.common.gui.base.BaseRecyclerAdapter
import com.ixritec.common.network.Network
import com.ixritec.common.network.models.withdrawal.WithdrawalRequest
import com.ixritec.common.util.IxriTecUtil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class EventsFragmentTest {
    @Test
    fun withdrawalsPageAndACodeIsTakenThenConfirmed() {
        val idToken = user()
        // Credits enough for 51 withdrawals, which are made straight through the API so that the
        // list needs two pages.
        StandInServer.server.completeOffer(idToken, 51 * 10000L)
        runBlocking { repeat(51) { Network.createWithdrawal(WithdrawalRequest(null, 1)) } }
        val list = screen("EVENTS").get().findViewById<RecyclerView>(R.id.history_rv)
        val adapter = list.adapter as BaseRecyclerAdapter<*, *>
        // Pages of 50: the rest loads as the list scrolls to its end.
        waitFor { list.scrollBy(0, 100_000); adapter.getRealItemCount() == 51 }
        list.scrollToPosition(0)
        // Finds a view in the row at position 0, or null while that row is not laid out yet.
        fun <T : View> top(id: Int) = list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<T>(id)

        waitFor { top<View>(R.id.get_code_btn) != null }
        top<View>(R.id.get_code_btn)!!.performClick()
        waitFor { top<View>(R.id.confirmCodeButton)?.visibility == View.VISIBLE }
        val code = top<TextView>(R.id.code_string_tv)!!.text.toString()
        // The requested code is shown as eight characters.
        assertEquals(8, code.length)

        top<View>(R.id.confirmCodeButton)!!.performClick()
        // Confirming hides the button but keeps the same code on the row.
        waitFor { top<View>(R.id.confirmCodeButton)?.visibility == View.GONE }
        assertEquals(code, top<TextView>(R.id.code_string_tv)!!.text.toString())
    }

    @Test
    fun aWonCardWaitingToBeReceivedShowsItsDate() {
        val idToken = user()
        StandInServer.server.completeOffer(idToken, 9500)
        // A price-sized balance always wins the card, which waits in READY.
        val card = runBlocking { Network.blackmarketTry(AppConfig.selectedPaySystem!!) }!!.body()!!.secretCard!!
        val list = screen("EVENTS").get().findViewById<RecyclerView>(R.id.history_rv)
        // Row 0 is the card, waiting with its receive button shown.
        waitFor { list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.receive_code_btn)?.visibility == View.VISIBLE }
        val time = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.processed_time_tv)
        // The row's time is the card's createTime in milliseconds, formatted with
        // IxriTecUtil.DATE_FORMAT.
        assertEquals(IxriTecUtil.DATE_FORMAT.format(Date(card.createTime!!)), time.text.toString())
    }

    @Test
    fun noWithdrawalsShowTheEmptyMessage() {
        user()
        val activity = screen("EVENTS").get()
        val empty = activity.findViewById<TextView>(R.id.empty_tv)
        waitFor { empty.visibility == View.VISIBLE }
        // With no withdrawals the list is hidden and the empty text takes its place; that text
        // must contain 100.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.history_rv).visibility)
        assertTrue(empty.text.contains("100"))
    }
}
