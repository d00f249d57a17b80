/*
 * Drives the black market screen inside the signed-in main activity. Cases open it from the menu,
 * roll a card, switch to the lucky and unlucky top lists and back, and restore it after process
 * death. Screens are swapped through the menu fragment's child fragment manager, so cases run its
 * pending transactions before checking views. Two cases feed responses straight into the
 * fragment's callbacks to reach a loss or a chosen set of winners without the server.
 */
package com.ixritec.common.gui.fragments

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixritec.common.SignedIn
import com.ixritec.common.R
import com.ixritec.common.StandInServer
import com.ixritec.common.config.AppConfig
import com.ixritec.common.config.WrongBlackmarketTryConfigException
import com.ixritec.common.gui.activities.MainActivity
import com.ixritec.common.network.Network
import com.ixritec.common.network.models.blackmarket.BlackmarketResponse
import com.ixritec.common.network.models.blackmarket.BlackmarketSecretCard
import com.ixritec.common.network.models.blackmarket.BlackmarketTopItem
import com.ixritec.common.network.models.blackmarket.BlackmarketTryResult
import com.ixritec.common.network.models.profile.UserDto
import com.ixritec.common.util.fullCurrencyStr
import com.ixritec.common.util.helpers.asFormattedString
import com.ixritec.common.util.helpers.asString
import com.ixritec.common.util.helpers.defaultSpannedText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class BlackmarketFragmentTest {
    /**
     * Lazy, so the main activity is built only on first use, after the case has signed its user
     * in.
     */
    private val main = lazy { SignedIn.main() }
    private fun view(id: Int): View = main.value.get().findViewById(id)
    /**
     * Null-safe, so it can be polled before the view exists.
     */
    private fun shown(id: Int) = main.value.get().findViewById<View?>(id)?.visibility == View.VISIBLE
    private fun text(id: Int) = (view(id) as TextView).text.toString()
    /**
     * A getter, so the menu fragment is looked up again in the current activity on each use.
     */
    private val menu get() = SignedIn.menu(main.value.get())

    private fun openFromMenu() {
        SignedIn.waitFor { shown(R.id.nav_blackmarket) }
        // A menu item's clicks go to its content, which carries the item's id.
        (view(R.id.nav_blackmarket) as ViewGroup).getChildAt(0).performClick()
        SignedIn.waitFor { shown(R.id.blackmarket_sv) }
    }

    /**
     * Returns whether anything was popped, which lets the loop further down empty the stack.
     */
    private fun back() = menu.childFragmentManager.popBackStackImmediate()

    @Test
    fun rollWinsThenPayoutsAndTopsThenTheMoneyIsSpent() {
        // The token lets StandInServer credit offers to this user.
        val token = SignedIn.user()
        // 100.00, the gift card's price: the chance is 100%.
        StandInServer.server.completeOffer(token, 9500)
        openFromMenu()
        // After the credit, the button text carries the 100.00 sum.
        assertEquals(R.string.blackmarket_roll_card_text.asFormattedString(fullCurrencyStr(100)), text(R.id.blackmarket_roll_card_btn))

        view(R.id.blackmarket_unlucky_tv_label).performClick()
        // Fragment transactions commit later, so they are run here before the list's visibility is
        // read.
        menu.childFragmentManager.executePendingTransactions()
        assertEquals(View.VISIBLE, view(R.id.blackmarket_unlucky_cl).visibility)
        assertEquals(View.GONE, view(R.id.blackmarket_lucky_cl).visibility)
        back()
        SignedIn.waitFor { shown(R.id.blackmarket_sv) }

        view(R.id.blackmarket_roll_card_btn).performClick()
        // The roll asks for confirmation, and its positive button sends the request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The button text changes to the win text once the response arrives.
        SignedIn.waitFor { text(R.id.blackmarket_roll_card_btn) == R.string.blackmarket_roll_card_win_button_text.asString() }
        view(R.id.blackmarket_lucky_tv_label).performClick()
        menu.childFragmentManager.executePendingTransactions()
        assertEquals(View.VISIBLE, view(R.id.blackmarket_lucky_cl).visibility)
        back()

        // The kept win leads to the payouts.
        view(R.id.blackmarket_roll_card_btn).performClick()
        menu.childFragmentManager.executePendingTransactions()
        assertTrue(menu.childFragmentManager.findFragmentById(R.id.container) is EventsFragment)

        // Empties the back stack so the reopened screen reflects the spent balance.
        while (back()) Unit
        openFromMenu()
        // After the payout the button reports too little money, and the info block is hidden.
        assertEquals(R.string.blackmarket_roll_card_insufficiently_button_text.asFormattedString(fullCurrencyStr()), text(R.id.blackmarket_roll_card_btn))
        assertEquals(View.GONE, view(R.id.blackmarket_info_ll).visibility)
    }

    @Test
    fun theScreenAndItsTopComeBackAfterTheProcessIsKilled() {
        SignedIn.user()
        openFromMenu()
        view(R.id.blackmarket_unlucky_tv_label).performClick()
        menu.childFragmentManager.executePendingTransactions()
        // The system saves the state of the stopped screen and kills the process; the fragments
        // come back through their no-argument constructors.
        val state = Bundle()
        // Follows the system's order of pause, stop, save and destroy; the saved bundle then feeds
        // a new activity.
        main.value.pause().stop().saveInstanceState(state).destroy()
        val restored = Robolectric.buildActivity(MainActivity::class.java, MainActivity.getMainIntent(SignedIn.app)).setup(state)
        assertEquals(View.VISIBLE, restored.get().findViewById<View>(R.id.blackmarket_unlucky_cl).visibility)
        // Leaving the restored top list must bring back the main screen with its 5.00 sum.
        SignedIn.menu(restored.get()).childFragmentManager.popBackStackImmediate()
        SignedIn.waitFor { restored.get().findViewById<View?>(R.id.blackmarket_sv)?.visibility == View.VISIBLE }
        assertEquals(R.string.blackmarket_roll_card_text.asFormattedString(fullCurrencyStr(5)),
            restored.get().findViewById<TextView>(R.id.blackmarket_roll_card_btn).text.toString())
    }

    @Test
    fun aLossReloadsAndAPaySystemWithoutTheCardIsRefused() {
        SignedIn.user()
        openFromMenu()
        val blackmarket = menu.childFragmentManager.findFragmentById(R.id.container) as BlackmarketFragment
        // A card with a LOSE result, handed to the try callback as if the server had answered.
        val card = BlackmarketSecretCard("icon", 5.0, 5.0, 0.05, BlackmarketTryResult.LOSE, 1L)
        blackmarket.onBlackmarketTryResponse(Response.success(BlackmarketResponse(UserDto(), AppConfig.selectedPaySystem!!, card, listOf(), listOf())))
        assertEquals(R.string.blackmarket_roll_card_lose_button_text.asString(), text(R.id.blackmarket_roll_card_btn))
        // After a loss, pressing the button reloads the screen back to its normal roll text.
        view(R.id.blackmarket_roll_card_btn).performClick()
        SignedIn.waitFor { text(R.id.blackmarket_roll_card_btn) == R.string.blackmarket_roll_card_text.asFormattedString(fullCurrencyStr(5)) }

        // Switches the user to pay system 2 and reloads the profile into AppConfig; the next check
        // shows that this system has no black market.
        runBlocking { Network.signUp(mapOf("paysystem" to "2")) }
        SignedIn.refreshProfile()
        assertFalse(AppConfig.supportBlackmarket)
        // Asking for black market info with that pay system throws instead of returning.
        assertThrows(WrongBlackmarketTryConfigException::class.java) { runBlocking { Network.blackmarketInfo(AppConfig.selectedPaySystem!!) } }
    }

    @Test
    fun refreshedWinnersRedrawTheHeaderAndTheTopListsOnlyThem() {
        SignedIn.user()
        openFromMenu()
        val blackmarket = menu.childFragmentManager.findFragmentById(R.id.container) as BlackmarketFragment
        val card = BlackmarketSecretCard(null, 5.0, 5.0, 0.05, null, null)
        // Feeds top items with the given costs to the info callback, then waits until the header
        // pager has laid them out.
        fun winners(vararg costs: Int) = costs.map { BlackmarketTopItem("icon", 5.0, it.toDouble(), 1.0, BlackmarketTryResult.WON, 1L) }.also {
            blackmarket.onBlackmarketInfoResponse(Response.success(BlackmarketResponse(UserDto(), AppConfig.selectedPaySystem!!, card, it, listOf())))
            SignedIn.waitFor { !view(R.id.blackmarket_top_header_pager).isLayoutRequested }
        }
        // True when any view in the header pager shows the win text for that cost.
        fun headerShows(cost: Int) = arrayListOf<View>().also {
            val won = R.string.blackmarket_top_item_win_text.asFormattedString(fullCurrencyStr(cost)).defaultSpannedText().toString()
            view(R.id.blackmarket_top_header_pager).findViewsWithText(it, won, View.FIND_VIEWS_WITH_TEXT)
        }.isNotEmpty()

        winners(7, 8)
        assertTrue(headerShows(7))
        // A refresh with as many winners shows the new ones.
        val shown = winners(9, 10)
        // 9 shows and 7 is gone, so the header was redrawn even though the count of winners stayed
        // the same.
        assertTrue(headerShows(9) && !headerShows(7))

        // The top lists the two winners without empty rows or a show-more button; the header,
        // detached on the way, leaves the shown list as it was.
        view(R.id.blackmarket_lucky_tv_label).performClick()
        menu.childFragmentManager.executePendingTransactions()
        // Exactly two rows, and the list handed to the fragment still holds its two items.
        assertEquals(2, (view(R.id.blackmarket_lucky) as ViewGroup).childCount)
        assertEquals(2, shown.size)
    }
}
