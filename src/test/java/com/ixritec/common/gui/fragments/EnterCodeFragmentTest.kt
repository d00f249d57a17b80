/*
 * Tests the bonus code screen for a signed-in user, and the invite code screen on its own.
 * Outcomes are read from the messages SignedIn collects and from the activity's result. enter is
 * the shared step: it types a code, taps the button and returns the first new message.
 */
package com.ixritec.common.gui.fragments

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.ixritec.common.R
import com.ixritec.common.SignedIn.messages
import com.ixritec.common.SignedIn.screen
import com.ixritec.common.SignedIn.user
import com.ixritec.common.SignedIn.waitFor
import com.ixritec.common.gui.activities.InviteCodeActivity
import com.ixritec.common.util.helpers.asString
import com.ixritec.common.util.preferences.UserPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class EnterCodeFragmentTest {
    /**
     * Records how many messages were shown before the tap and waits until one more appears, so it
     * returns the reply to this code and not an earlier one.
     */
    private fun Activity.enter(code: String): String {
        val shown = messages().size
        findViewById<EditText>(R.id.refCode).setText(code)
        findViewById<View>(R.id.refCodeBtn).performClick()
        waitFor { messages().size > shown }
        return messages().last()
    }

    @Test
    fun promoAndInviteCodesAreAcceptedOnceAndOthersRefused() {
        // The first two users exist only to supply their invite codes; the third user enters them.
        user()
        val friend = UserPreferences.userRefCode.getString()!!
        user()
        val other = UserPreferences.userRefCode.getString()!!
        user()
        val activity = screen("ENTER_BONUS_CODE").get()

        assertEquals(R.string.enter_code_promo_code_accepted_message.asString(), activity.enter("welcome"))
        assertEquals(R.string.enter_code_invite_code_accepted_message.asString(), activity.enter(friend))
        // A user who has taken one invite code is refused a second.
        assertEquals(R.string.enter_code_repeated_referrer_failure.asString(), activity.enter(other))
        val invalid = R.string.enter_code_code_invalid_message.asString()
        // Codes are compared case-sensitively, so the uppercase form of the accepted promo code
        // fails, as do an unknown code and a blank one.
        assertEquals(invalid, activity.enter("WELCOME"))
        assertEquals(invalid, activity.enter("NO-SUCH-CODE"))
        assertEquals(invalid, activity.enter(" "))
    }

    @Test
    fun inviteCodeActivityReturnsTheEnteredCode() {
        val activity = Robolectric.buildActivity(InviteCodeActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.refCodeBtn).performClick()
        // With the field empty, the tap only shows a message and the activity stays open.
        assertEquals(R.string.enter_code_empty_invite_code_failure_message.asString(), messages().last())
        assertFalse(activity.isFinishing)

        activity.findViewById<EditText>(R.id.refCode).setText("INV7")
        activity.findViewById<View>(R.id.refCodeBtn).performClick()
        // A filled code finishes with RESULT_OK and hands the code back in the refCode extra.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("INV7", shadowOf(activity).resultIntent.getStringExtra("refCode"))
    }

    @Test
    @Config(qualifiers = "hdpi")
    fun codeFieldIsPaddedForTheScreensDensity() {
        val field = Robolectric.buildActivity(InviteCodeActivity::class.java).setup().get().findViewById<EditText>(R.id.refCode)
        // 32 and 8 dp at 1.5 pixels each.
        assertEquals(listOf(48, 12), listOf(field.paddingLeft, field.paddingTop))
    }
}
