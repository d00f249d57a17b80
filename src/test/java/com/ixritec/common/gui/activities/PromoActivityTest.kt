/*
 * Checks what the promo screen's start button opens. A direct link goes out unchanged with its
 * tracking id stored. A link the server cannot resolve finishes the screen, opens nothing and
 * resets the id to -1. The web view screen loads the URL it was started with.
 */
package com.ixritec.common.gui.activities

import android.view.View
import android.webkit.WebView
import com.ixritec.common.R
import com.ixritec.common.SignedIn.app
import com.ixritec.common.SignedIn.user
import com.ixritec.common.SignedIn.waitFor
import com.ixritec.common.StandInServer
import com.ixritec.common.network.models.OfferData
import com.ixritec.common.util.preferences.UserPreferences
import com.ixritec.common.util.startWebviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PromoActivityTest {
    /**
     * Builds the screen from the offer's intent, runs it to resumed and presses start at once.
     */
    private fun start(offer: OfferData) = Robolectric.buildActivity(
        PromoActivity::class.java, PromoActivity.getPromoOfferIntent(app, offer)
    ).setup().get().apply { findViewById<View>(R.id.startOffer).performClick() }

    @Test
    fun directLinkOpensAsIsAndAnUnresolvedLinkOpensNothing() {
        start(OfferData(url = "https://example.org/game", directLink = true, trackingId = 7))
        assertEquals("https://example.org/game", shadowOf(app).nextStartedActivity.dataString)
        assertEquals(7, UserPreferences.promoOfferTrackingId.getInt())

        // Signs in first, since this link is sent to StandInServer.
        user()
        val unresolved = start(OfferData(url = "${StandInServer.server.url}lol/no-such-offer", directLink = false))
        waitFor { unresolved.isFinishing }
        // nextStartedActivity removes the intent it returns, so the first start's intent is
        // already gone and null means this start opened nothing.
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(-1, UserPreferences.promoOfferTrackingId.getInt())
    }

    @Test
    fun webPageLoadsItsUrl() {
        Robolectric.setupActivity(android.app.Activity::class.java).startWebviewActivity("https://example.org/tip")
        // The intent queued by startWebviewActivity starts the web view screen.
        val page = Robolectric.buildActivity(WebviewActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertEquals("https://example.org/tip", shadowOf(page.findViewById<WebView>(R.id.root_wv)).lastLoadedUrl)
    }
}
