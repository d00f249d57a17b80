/*
 * Drives the chest screen of a signed-in user against StandInServer under Robolectric. Each test
 * signs in with SignedIn.user() and waits for the chest layout. It then taps views, or feeds
 * results straight to ChestFragment.onPrizeResult, and checks texts, images, toasts and request
 * counts. The screen is built lazily and shared by the helpers, so every test must sign in before
 * its first view lookup, and each test tears the activity down at its end. openChest ties a tap to
 * the server by waiting until the shown balance matches the balance the profile call returns.
 */
package com.ixritec.common.gui.fragments

import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixritec.common.SignedIn
import com.ixritec.common.R
import com.ixritec.common.StandInServer
import com.ixritec.common.config.BString
import com.ixritec.common.network.Network
import com.ixritec.common.network.models.chest.ChestInfoDto
import com.ixritec.common.network.models.chest.ChestPrizeDto
import com.ixritec.common.network.models.chest.ChestResultDto
import com.ixritec.common.util.helpers.asString
import com.ixritec.common.util.shortCurrencyStr
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class ChestFragmentTest {
    /**
     * Built on first use, so the activity opens only after the test has signed in.
     */
    private val screen = lazy { SignedIn.screen(ChestFragment.TAG) }
    private fun view(id: Int): View = screen.value.get().findViewById(id)
    private fun text(id: Int) = (view(id) as TextView).text.toString()
    /**
     * Turns an amount in hundredths into the app's short currency text and drops the remainder:
     * 1050 and 1099 both become 10.
     */
    private fun money(hundredths: Long) = (hundredths / 100).toInt().shortCurrencyStr()
    /**
     * Asks the server for the profile directly; a missing response, body or user fails the test
     * with a NullPointerException.
     */
    private fun serverBalance() = runBlocking { Network.getProfile(false, false, false)!!.body()!!.user!!.balance }

    /**
     * Waits for the whole open: the prize frame is up, the next open can be tapped and the balance
     * text has caught up with the server, so later steps see a settled screen.
     */
    private fun openChest() {
        view(R.id.chest_switcher).performClick()
        SignedIn.waitFor {
            view(R.id.prize_text_view_fl).visibility == View.VISIBLE && view(R.id.open_new_chest_btn).isClickable &&
                text(R.id.balance_tv) == money(serverBalance())
        }
    }

    @Test
    fun theDailyFreeOpenAfterTheVideoIsKeptOnRecreationThenAPaidOpen() {
        val token = SignedIn.user()
        SignedIn.waitFor { view(R.id.chest_cl).visibility == View.VISIBLE }
        // The first open is free: the price shows money(0) and the jackpot chance reads 1.0%.
        assertEquals(listOf("1.0%", money(0)), listOf(text(R.id.jackpot_chance_tv), text(R.id.open_price_tv)))
        // With a rewarded video ready, it is shown first and the chest opens when it ends.
        assertEquals(listOf("rewardedVideo"), SignedIn.videosStarted { openChest() })

        // Recreation must keep the opened chest and the balance shown after the free open.
        val shown = text(R.id.balance_tv)
        screen.value.recreate()
        assertEquals(View.VISIBLE, view(R.id.prize_text_view_fl).visibility)
        assertEquals(shown, text(R.id.balance_tv))

        // Credits 1000 hundredths, that is 10, so the paid open priced at money(1000) can be
        // afforded.
        StandInServer.server.completeOffer(token, 1000)
        SignedIn.refreshProfile()
        view(R.id.open_new_chest_btn).performClick()
        assertEquals(money(1000), text(R.id.open_price_tv))
        openChest()
        screen.value.pause().stop().destroy()
    }

    @Test
    fun backFromTheTasksAVideoOpensTheChestOnce() {
        SignedIn.user()
        SignedIn.waitFor { view(R.id.chest_cl).visibility == View.VISIBLE }
        // The help dialog's positive button puts the tasks screen on the back stack, and backing
        // out returns to the chest.
        view(R.id.help_iv).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        SignedIn.waitFor { screen.value.get().supportFragmentManager.backStackEntryCount == 1 }
        screen.value.get().onBackPressed()
        SignedIn.waitFor { view(R.id.chest_cl).visibility == View.VISIBLE }
        // Counts the chest attempt requests StandInServer has received, so the check below
        // measures only this one open.
        val attempts = { StandInServer.server.requests.count { it.contains("chest/attempt") } }
        val before = attempts()
        SignedIn.videosStarted { openChest() }
        assertEquals(before + 1, attempts())
        screen.value.pause().stop().destroy()
    }

    @Test
    fun prizeStatesAndNotEnoughMoney() {
        SignedIn.user()
        val chest = screen.value.get().supportFragmentManager.findFragmentByTag(ChestFragment.TAG) as ChestFragment
        SignedIn.waitFor { view(R.id.chest_cl).visibility == View.VISIBLE }
        val info = ChestInfoDto(1000, 0.01, 100000, 0, true)
        // Each prize kind with a payment in hundredths; MEDIUM_PRIZE pays 1500, so the prize text
        // must read "+" followed by money(1500), the text for 15.
        mapOf("NO_PRIZE" to 0L, "SMALL_PRIZE" to 500L, "MEDIUM_PRIZE" to 1500L, "BIG_PRIZE" to 5000L, "JACKPOT" to 100000L).forEach { (name, payment) ->
            chest.onPrizeResult(Response.success(ChestResultDto(ChestPrizeDto(name, payment), info, 700)))
            // NO_PRIZE and JACKPOT have their own pictures; every other kind falls back to
            // chest_some_money.
            val image = mapOf("NO_PRIZE" to R.drawable.chest_empty, "JACKPOT" to R.drawable.chest_jack_pot)[name] ?: R.drawable.chest_some_money
            assertEquals(name, image, shadowOf((view(R.id.chest_with_prize_iv) as ImageView).drawable).createdFromResId)
            // The sad icon shows exactly when the payment is zero.
            assertEquals(name, payment == 0L, view(R.id.sad_iv).visibility == View.VISIBLE)
            if (payment > 0) assertEquals("+" + money(payment), text(R.id.prize_tv))
        }
        // A prize without a name counts as none; one without a payment pays nothing. The title
        // follows the prize when the screen is rebuilt.
        mapOf(ChestPrizeDto(null, 0) to R.string.dont_be_sad.asString(), ChestPrizeDto("SMALL_PRIZE", null) to
            BString.prizeTypeString("SMALL_PRIZE", 0)).forEach { (prize, title) ->
            chest.onPrizeResult(Response.success(ChestResultDto(prize, info, 700)))
            assertEquals(View.VISIBLE, view(R.id.sad_iv).visibility)
            screen.value.recreate()
            assertEquals(title, text(R.id.main_title_tv_text))
        }

        // The server refuses an open the balance does not cover; the stored balance (7) below the
        // price (10) stops a tap before any request.
        val refusal = """{"exception":{"type":"NOT_ENOUGH_MONEY","message":"Not enough money"}}"""
        // A 400 reply whose JSON names NOT_ENOUGH_MONEY must turn into the no-balance toast.
        chest.onPrizeResult(Response.error(400, ResponseBody.create(MediaType.parse("application/json"), refusal)))
        assertEquals(BString.noBalanceForOpenString(), ShadowToast.getTextOfLatestToast())
        // Cleared so that the next assertion can only pass on a toast raised by the tap itself.
        ShadowToast.reset()
        view(R.id.chest_switcher).performClick()
        assertEquals(BString.noBalanceForOpenString(), ShadowToast.getTextOfLatestToast())
        // The refused tap leaves the switcher clickable, so the user can try again.
        assertTrue(view(R.id.chest_switcher).isClickable)
        screen.value.pause().stop().destroy()
    }
}
