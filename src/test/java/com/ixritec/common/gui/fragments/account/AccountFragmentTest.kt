/*
 * Robolectric tests of the account screen, whose spinner lists pay systems after a leading
 * placeholder row. Its save button sends the chosen pay system and game name to the server in
 * StandInServer. A save goes through a confirmation dialog and ends in a toast, and the stored
 * values are then read back with Network.getProfile. The first test covers the name rules and a
 * normal save. The second covers a save refused for a bad session, its resend, and the placeholder
 * clearing the selected pay system.
 */
package com.ixritec.common.gui.fragments.account

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import com.ixritec.common.R
import com.ixritec.common.StandInServer
import com.ixritec.common.SignedIn.messages
import com.ixritec.common.SignedIn.screen
import com.ixritec.common.SignedIn.user
import com.ixritec.common.SignedIn.waitFor
import com.ixritec.common.config.AppConfig
import com.ixritec.common.config.BString
import com.ixritec.common.network.Network
import com.ixritec.common.util.helpers.asString
import com.ixritec.common.util.preferences.Preferences
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountFragmentTest {
    @Test
    fun paySystemGameNameSaveAndTip() {
        user()
        val activity = screen("ACCOUNT_FRAGMENT").get()
        val spinner = activity.findViewById<Spinner>(R.id.paysystemSpinner)
        val name = activity.findViewById<EditText>(R.id.userNameEt)
        val save = activity.findViewById<View>(R.id.startLoginBtn)
        waitFor { activity.findViewById<View>(R.id.accountLl).visibility == View.VISIBLE }
        // The shown pay system is saved once at start; its answer sets the spinner again, so it is awaited.
        waitFor { save.isEnabled && StandInServer.server.requests.last().contains("paysystem=1") }
        // Items that are not PsItem, or that have no pay system, map to null; here that is only
        // the first row.
        val titles = (0 until spinner.adapter.count).map { (spinner.adapter.getItem(it) as? PsItem)?.paySystem?.title }
        assertEquals(listOf(null, "Gift card", "Game account"), titles)
        // Position 1, the gift card, matches the paysystem=1 request sent at start.
        assertEquals(1, spinner.selectedItemPosition)
        assertEquals(View.GONE, name.visibility)

        // The game account needs a name: picking it shows the field.
        spinner.setSelection(2)
        // A change of pay system is sent as well, as the paysystem=-1 request in the next test
        // shows, so the enabled button is awaited too.
        waitFor { name.visibility == View.VISIBLE && save.isEnabled }
        // An empty name is refused with a message and no dialog.
        save.performClick()
        assertEquals(BString.accountUsernameNotValid(), messages().last())

        name.setText("Hero")
        save.performClick()
        assertEquals(BString.userDataEditingString("Hero"), messages().last())
        // The save is only sent when the dialog's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == R.string.account_changes_saved_message.asString() }
        // The profile is fetched again, so the check sees what the server stored, not what the
        // screen shows.
        val user = runBlocking { Network.getProfile(false, null, false) }!!.body()!!.user!!
        assertEquals("Hero" to 2L, user.gameName to user.paySystemId)

        // The name now equals the stored one, so a toast refuses the save.
        save.performClick()
        assertEquals(BString.accountUsernameNotChanged(), ShadowToast.getTextOfLatestToast())

        activity.findViewById<View>(R.id.instructionTv).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun aFailedSaveIsSentAgainAndThePlaceholderSelectsNoPaySystem() {
        user()
        val activity = screen("ACCOUNT_FRAGMENT").get()
        val spinner = activity.findViewById<Spinner>(R.id.paysystemSpinner)
        val save = activity.findViewById<View>(R.id.startLoginBtn)
        waitFor { save.isEnabled && StandInServer.server.requests.last().contains("paysystem=1") }
        spinner.setSelection(2)
        waitFor { activity.findViewById<View>(R.id.userNameEt).visibility == View.VISIBLE && save.isEnabled }
        activity.findViewById<EditText>(R.id.userNameEt).setText("Hero")

        // The server refuses the first save, so the same name is still new to the next one.
        val session = Preferences.activeSessionId.getString()
        // The current session id is replaced with one the server refuses.
        Preferences.activeSessionId.putString("expired")
        save.performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { messages().last() == "Please sign in again" && save.isEnabled }
        Preferences.activeSessionId.putString(session)
        save.performClick()
        assertEquals(BString.userDataEditingString("Hero"), messages().last())
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == R.string.account_changes_saved_message.asString() }
        assertEquals("Hero", runBlocking { Network.getProfile(false, null, false) }!!.body()!!.user!!.gameName)

        // The placeholder row sends -1, which the server answers; no pay system is selected then.
        spinner.setSelection(0)
        // All three conditions are awaited together, since the request and the cleared selection
        // are not in place right after setSelection.
        waitFor { save.isEnabled && StandInServer.server.requests.last().contains("paysystem=-1") && AppConfig.selectedPaySystem == null }
        assertEquals(0, spinner.selectedItemPosition)
    }
}
