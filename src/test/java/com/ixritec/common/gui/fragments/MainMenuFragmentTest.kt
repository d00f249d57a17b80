/*
 * Tests the main menu activity. It checks which screen each menu, offer and drawer item starts,
 * the drawer header and logout after recreation, the server-driven video button, the event and
 * message dialogs, and the promo offer round trip. Tests set fields on StandInServer.server before
 * signing in and starting the activity, and tearDown puts them back so each test starts from the
 * same server state. Started screens are read with startedTag, or are built from the app's next
 * started intent when their content must be checked.
 */
package com.ixritec.common.gui.fragments

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import com.ixritec.common.R
import com.ixritec.common.SignedIn.app
import com.ixritec.common.SignedIn.clickItem
import com.ixritec.common.SignedIn.messages
import com.ixritec.common.SignedIn.startedTag
import com.ixritec.common.SignedIn.waitFor
import com.ixritec.common.SignedIn.user
import com.ixritec.common.SignedIn.videosStarted
import com.ixritec.common.StandInServer
import com.ixritec.common.gui.activities.FragmentActivity
import com.ixritec.common.gui.activities.MainActivity
import com.ixritec.common.gui.activities.PromoActivity
import com.ixritec.common.gui.util.views.RightDrawerLayout
import com.ixritec.common.util.IxriTecUtil
import com.ixritec.common.util.fullCurrencyStr
import com.ixritec.common.util.helpers.asString
import com.ixritec.common.util.shortCurrencyTextStr
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class MainMenuFragmentTest {
    private val server = StandInServer.server

    /**
     * Undoes the server fields the tests change: no maintenance or info message, client version 61
     * and no video button.
     */
    @After
    fun tearDown() {
        server.maintenanceMessage = null
        server.infoMessage = null
        server.clientVersion = 61
        server.showVideoAdsButton = false
    }

    /**
     * Builds MainActivity through create, start and resume, by default with the plain main intent.
     */
    private fun start(intent: Intent = MainActivity.getMainIntent(app)) =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()

    private fun MainActivity.balance() = findViewById<TextView>(R.id.balance_tv).text.toString()

    @Test
    fun menuItemsOffersAndDrawerOpenTheirScreens() {
        user()
        val activity = start().get()
        waitFor { activity.findViewById<View>(R.id.nav_chest).visibility == View.VISIBLE }
        // The new user's balance reads 5.00 right after sign-up.
        assertEquals("5.00 ${shortCurrencyTextStr()}", activity.balance())

        // Each menu item must start the screen with the matching tag, as startedTag reports it.
        mapOf(
            R.id.nav_account to "ACCOUNT_FRAGMENT", R.id.nav_payouts to "EVENTS", R.id.nav_chest to "CHEST",
            R.id.nav_invite to "BONUS_CODE", R.id.nav_enter_code to "ENTER_BONUS_CODE", R.id.nav_cashback to "CASHBACK",
            R.id.nav_cybersport to "CYBERSPORT", R.id.nav_support to "SUPPORT"
        ).forEach { (id, tag) ->
            clickItem(activity.findViewById(id))
            assertEquals(tag, startedTag())
        }
        activity.findViewById<View>(R.id.nav_offers).performClick()
        assertEquals("OFFERWALLS", startedTag())

        val drawer = activity.findViewById<NavigationView>(R.id.nav_view).menu
        mapOf(
            R.id.nav_cashback to "CASHBACK", R.id.nav_support to "SUPPORT", R.id.nav_faq to "FAQ"
        ).forEach { (id, tag) ->
            drawer.performIdentifierAction(id, 0)
            assertEquals(tag, startedTag())
        }
        // The privacy policy and the user agreement each show their own title and page.
        mapOf(
            R.id.nav_privacy to (R.string.main_base_privacy_policy_label to "lol/privacy-policy"),
            R.id.nav_user_agreement to (R.string.main_base_user_agreement_label to "lol/agreement")
        ).forEach { (id, page) ->
            drawer.performIdentifierAction(id, 0)
            // The terms page opens as a FragmentActivity built from the intent the app started, so
            // that its title and WebView can be read.
            val terms = Robolectric.buildActivity(FragmentActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
            assertEquals(page.first.asString(), terms.findViewById<TextView>(R.id.title_tv).text.toString())
            // Only the end of the URL is checked, which leaves the server base out.
            assertTrue(shadowOf(terms.findViewById<WebView>(R.id.root_wv)).lastLoadedUrl.endsWith(page.second))
        }
    }

    @Test
    fun drawerHeaderAndLogoutWorkAfterRecreation() {
        user()
        // Recreated first, so the drawer and its header are checked on the rebuilt activity.
        val main = start().recreate().get()
        val drawer = main.findViewById<RightDrawerLayout>(R.id.drawer_layout)
        // The screen's frames, drawn as Android draws them, move the drawer.
        val screen = main.window.decorView
        // An ARGB bitmap the size of the screen; each waitFor poll draws into it until the drawer
        // state changes.
        val frame = Canvas(Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888))
        main.openDrawer()
        waitFor { screen.draw(frame); drawer.isOpen }
        (main.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0) as ViewGroup).getChildAt(0).performClick()
        waitFor { screen.draw(frame); !drawer.isOpen }
        // Taps the navigation view's second child; the intent it starts must carry logout set to
        // true.
        main.findViewById<NavigationView>(R.id.nav_view).getChildAt(1).performClick()
        assertTrue(shadowOf(app).nextStartedActivity.getBooleanExtra("logout", false))
    }

    @Test
    fun theServersVideoButtonStartsTheRewardedVideo() {
        // Set before sign-in and start, so the profile the screen loads already asks for the
        // button.
        server.showVideoAdsButton = true
        user()
        // videosStarted returns the kinds of video started inside its block; a single rewarded
        // video is expected.
        assertEquals(listOf("rewardedVideo"), videosStarted {
            val button = start().get().findViewById<View>(R.id.video_btn)
            waitFor { button.visibility == View.VISIBLE }
            button.performClick()
        })
    }

    @Test
    fun profileEventsAndMessagesShowOnceAndToScreenOpensItsScreen() {
        server.maintenanceMessage = "Maintenance tonight"
        server.infoMessage = mapOf("id" to "n1", "text" to "News", "url" to "https://example.org/news")
        // With clientVersion 62, the update message is expected as the fourth dialog.
        server.clientVersion = 62
        // These flags live on IxriTecUtil, outside the activity, so they are cleared to let both
        // messages show in this test.
        IxriTecUtil.isMaintenanceMessageViewed = false
        IxriTecUtil.isInfoMessageViewed = false
        val idToken = user()
        // Starting with the chest intent opens the CHEST screen from the main screen.
        val controller = start(MainActivity.getChestIntent(app))
        assertEquals("CHEST", startedTag())

        // Four dialogs, in order: the registration bonus event, the maintenance text, the info
        // text and the update message.
        waitFor { messages().size == 4 }
        assertEquals(listOf("Registration bonus", "Maintenance tonight", "News", R.string.main_update_message.asString()), messages())
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()

        // Back on the screen: only the new event is shown, the messages and the dismissed update are not.
        server.completeOffer(idToken, 100)
        // Pause and resume make the screen pick up the new event.
        controller.pause().resume()
        waitFor { messages().size > 4 }
        assertEquals(1, messages().size - 4)
        // The new event shows the credited 100 hundredths as 1.0 in full currency form.
        assertTrue(messages().last().contains(1.0.fullCurrencyStr()))
    }

    @Test
    fun promoOfferOpensItsResolvedLinkAndIsCompletedOnReturn() {
        user()
        val controller = start()
        val main = controller.get()
        val promo = main.findViewById<View>(R.id.nav_promo)
        waitFor { promo.visibility == View.VISIBLE }

        // The promo item starts PromoActivity, which is built here from that intent.
        clickItem(promo)
        val intent = shadowOf(app).nextStartedActivity
        val offer = Robolectric.buildActivity(PromoActivity::class.java, intent).setup().get()
        offer.findViewById<View>(R.id.startOffer).performClick()
        // Tapping startOffer finishes the promo screen and opens the landing URL for its
        // trackingId.
        waitFor { offer.isFinishing }
        val trackingId = intent.getIntExtra("trackingId", -1)
        assertEquals("${server.url}landing/offers/$trackingId", shadowOf(app).nextStartedActivity.dataString)

        controller.pause().resume()
        // On return the offer counts as completed: the promo item hides and the balance grows from
        // 5.00 to 8.00.
        waitFor { promo.visibility == View.GONE }
        assertEquals("8.00 ${shortCurrencyTextStr()}", main.balance())
    }
}
