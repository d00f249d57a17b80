/*
 * Walks the cashback screen through its start, progress and payout states against StandInServer.
 * At each step it checks the views, the task count cached in Preferences, the balance on the
 * server and the widget broadcast.
 */
package com.ixritec.common.gui.fragments

import android.view.View
import android.widget.TextView
import com.ixritec.common.SignedIn
import com.ixritec.common.R
import com.ixritec.common.StandInServer
import com.ixritec.common.config.BString
import com.ixritec.common.gui.widget.GldWidgetProvider
import com.ixritec.common.network.Network
import com.ixritec.common.util.helpers.asFormattedString
import com.ixritec.common.util.preferences.Preferences
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class CashbackFragmentTest {
    @Test
    fun startProgressNotReadyThenTake() {
        val token = SignedIn.user()
        // view and text read from the activity current at call time, so they stay valid across the
        // lifecycle moves later in the case.
        val screen = SignedIn.screen(CashbackFragment.TAG)
        val view = { id: Int -> screen.get().findViewById<View>(id) }
        val text = { id: Int -> (view(id) as TextView).text.toString() }
        SignedIn.waitFor { view(R.id.cashback_start_state_cl).visibility == View.VISIBLE }
        assertEquals(-1, Preferences.cashbackCount.getInt())

        view(R.id.start_using_cashback_btn).performClick()
        SignedIn.waitFor { view(R.id.cashback_init_state_cl).visibility == View.VISIBLE }
        assertEquals("0", text(R.id.tasks_counter_tv))
        assertFalse(view(R.id.take_bonus_btn).isActivated)
        view(R.id.take_bonus_btn).performClick()
        // Pressing the inactive button shows an error naming the 5 offers still needed.
        assertEquals(R.string.cashback_not_ready_error_text.asFormattedString(5),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())

        // Five offers done (10.00 each, 10% back): the count is reached when the screen shows again.
        repeat(5) { StandInServer.server.completeOffer(token, 1000) }
        // Stopping and restarting the screen makes it reload its progress.
        screen.pause().stop().restart().start().resume()
        SignedIn.waitFor { text(R.id.tasks_counter_tv) == "5" }
        assertEquals(5, Preferences.cashbackCount.getInt())
        // 10% back on five offers of 10.00 each is 5 x 1.00 = 5.0.
        assertEquals("5.0", text(R.id.cashback_counter_tv))
        assertTrue(view(R.id.take_bonus_btn).isActivated)
        // Balance before taking the bonus, in hundredths, for the comparison after it.
        val before = runBlocking { Network.getProfile(false, false, false)!!.body()!!.user!!.balance }
        view(R.id.take_bonus_btn).performClick()
        SignedIn.waitFor { text(R.id.tasks_counter_tv) == "0" }
        assertEquals(BString.cashbackAllEarnedText(5.0), text(R.id.total_earned_counter_tv))
        // The 5.0 payout arrives as 500 hundredths.
        assertEquals(before + 500, runBlocking { Network.getProfile(false, false, false)!!.body()!!.user!!.balance })
        assertEquals(0, Preferences.cashbackCount.getInt())
        // Taking the bonus broadcasts DATA_CHANGED for GldWidgetProvider.
        assertTrue(shadowOf(SignedIn.app).broadcastIntents.any { it.action == GldWidgetProvider.DATA_CHANGED })
    }
}
