/*
 * Checks the bonus code screen with a signed-in user. It shows the invite code stored in
 * UserPreferences, copies the code to the clipboard on tap, and shares it through an ACTION_SEND
 * intent whose text comes from BString.
 */
package com.ixritec.common.gui.fragments

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.ixritec.common.R
import com.ixritec.common.SignedIn.app
import com.ixritec.common.SignedIn.screen
import com.ixritec.common.SignedIn.user
import com.ixritec.common.config.BString
import com.ixritec.common.util.preferences.UserPreferences
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BonusCodeFragmentTest {
    @Test
    fun showsCopiesAndSharesTheUsersCode() {
        user()
        val code = UserPreferences.userRefCode.getString()!!
        val activity = screen("BONUS_CODE").get()
        assertEquals(code, activity.findViewById<TextView>(R.id.tv_invite_code).text.toString())

        activity.findViewById<View>(R.id.layout_invite_code).performClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(code, clipboard.primaryClip!!.getItemAt(0).text.toString())

        // The share button's id is read from the gift.freecards.lol R class, not
        // com.ixritec.common.R.
        activity.findViewById<View>(gift.freecards.lol.R.id.btn_invite_share).performClick()
        val share = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        // The bonus is passed as 1000 hundredths, which the text shows as 10 whole units.
        assertEquals(BString.shareTextString(code, 1000), share.getStringExtra(Intent.EXTRA_TEXT))
    }
}
