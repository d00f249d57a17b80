package com.ixritec.common.gui.fragments

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixritec.common.JobSession
import com.ixritec.common.R
import com.ixritec.common.config.BString
import com.ixritec.common.network.Network
import com.ixritec.common.network.models.chest.ChestInfoDto
import com.ixritec.common.network.models.chest.ChestPrizeDto
import com.ixritec.common.network.models.chest.ChestResultDto
import com.ixritec.common.util.shortCurrencyStr
import com.unity3d.ads.IUnityAdsListener
import com.unity3d.ads.UnityAds
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class ChestFragmentTest {
    private fun serverBalance() = runBlocking { Network.getProfile(false, false, false)!!.body()!!.user!!.balance }

    @Test
    fun freeOpenIsKeptOnRecreationThenAPaidOpen() {
        val token = JobSession.signIn()
        val screen = JobSession.screen(ChestFragment.TAG)
        val view = { id: Int -> screen.get().findViewById<View>(id) }
        JobSession.waitFor { view(R.id.chest_cl).visibility == View.VISIBLE }
        assertEquals("1.0%", (view(R.id.jackpot_chance_tv) as TextView).text.toString())
        assertEquals(0.shortCurrencyStr(), (view(R.id.open_price_tv) as TextView).text.toString())

        view(R.id.chest_switcher).performClick()
        JobSession.waitFor { view(R.id.prize_text_view_fl).visibility == View.VISIBLE && view(R.id.open_new_chest_btn).isClickable }
        val balance = (serverBalance() / 100).toInt().shortCurrencyStr()
        assertEquals(balance, (view(R.id.balance_tv) as TextView).text.toString())

        screen.recreate()
        assertEquals(View.VISIBLE, view(R.id.prize_text_view_fl).visibility)
        assertEquals(balance, (view(R.id.balance_tv) as TextView).text.toString())

        com.ixritec.common.StandInServer.server.completeOffer(token, 1000)
        JobSession.refreshProfile()
        val before = serverBalance()
        view(R.id.open_new_chest_btn).performClick()
        assertEquals(10.shortCurrencyStr(), (view(R.id.open_price_tv) as TextView).text.toString())
        view(R.id.chest_switcher).performClick()
        JobSession.waitFor { view(R.id.prize_text_view_fl).visibility == View.VISIBLE && view(R.id.open_new_chest_btn).isClickable }
        assertTrue(serverBalance() >= before - 1000)
        assertEquals((serverBalance() / 100).toInt().shortCurrencyStr(), (view(R.id.balance_tv) as TextView).text.toString())
        screen.pause().stop().destroy()
    }

    @Test
    fun prizeStatesAndNotEnoughMoney() {
        JobSession.signIn()
        val screen = JobSession.screen(ChestFragment.TAG)
        val chest = screen.get().supportFragmentManager.findFragmentByTag(ChestFragment.TAG) as ChestFragment
        val view = { id: Int -> screen.get().findViewById<View>(id) }
        JobSession.waitFor { view(R.id.chest_cl).visibility == View.VISIBLE }
        val info = ChestInfoDto(1000, 0.01, 100000, 0, true)
        listOf(Triple("NO_PRIZE", 0L, R.drawable.chest_empty), Triple("SMALL_PRIZE", 500L, R.drawable.chest_some_money),
            Triple("MEDIUM_PRIZE", 1500L, R.drawable.chest_some_money), Triple("BIG_PRIZE", 5000L, R.drawable.chest_some_money),
            Triple("JACKPOT", 100000L, R.drawable.chest_jack_pot)).forEach { (name, payment, image) ->
            chest.onPrizeResult(Response.success(ChestResultDto(ChestPrizeDto(name, payment), info, 700)))
            assertEquals(name, image, shadowOf((view(R.id.chest_with_prize_iv) as ImageView).drawable).createdFromResId)
            assertEquals(name, payment == 0L, view(R.id.sad_iv).visibility == View.VISIBLE)
            if (payment > 0) assertEquals("+" + (payment / 100).toInt().shortCurrencyStr(), (view(R.id.prize_tv) as TextView).text.toString())
        }

        // The server refuses an open the balance does not cover...
        val refusal = """{"exception":{"type":"NOT_ENOUGH_MONEY","message":"Not enough money"}}"""
        chest.onPrizeResult(Response.error(400, ResponseBody.create(MediaType.parse("application/json"), refusal)))
        assertEquals(BString.noBalanceForOpenString(), ShadowToast.getTextOfLatestToast())
        // ...and the stored balance (7) below the price (10) stops a tap before any request.
        ShadowToast.reset()
        view(R.id.chest_switcher).performClick()
        assertEquals(BString.noBalanceForOpenString(), ShadowToast.getTextOfLatestToast())
        assertTrue(view(R.id.chest_switcher).isClickable)
        screen.pause().stop().destroy()
    }

    @Test
    fun unityVideoWhenReadyPrecedesTheOpen() {
        JobSession.signIn()
        val videos = mutableListOf<String>()
        val listener = object : IUnityAdsListener {
            override fun onUnityAdsReady(placementId: String) {}
            override fun onUnityAdsStart(placementId: String) { videos += placementId }
            override fun onUnityAdsFinish(placementId: String, result: UnityAds.FinishState) {}
            override fun onUnityAdsError(error: UnityAds.UnityAdsError, message: String) {}
        }
        UnityAds.addListener(listener)
        UnityAds.ready = true
        try {
            val screen = JobSession.screen(ChestFragment.TAG)
            val view = { id: Int -> screen.get().findViewById<View>(id) }
            JobSession.waitFor { view(R.id.chest_cl).visibility == View.VISIBLE }
            view(R.id.chest_switcher).performClick()
            assertEquals(listOf("rewardedVideo"), videos)
            JobSession.waitFor { view(R.id.prize_text_view_fl).visibility == View.VISIBLE }
            screen.pause().stop().destroy()
        } finally {
            UnityAds.ready = false
            UnityAds.removeListener(listener)
        }
    }
}
