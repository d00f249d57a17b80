/*
 * Robolectric tests of IxriTecUtil's profile handling and event display. profile() joins fixed
 * user and pay system JSON with each test's fields into a UserResponseDto and passes it to
 * onUserProfileResponse. The result and its side effects are then checked: stored settings,
 * AppConfig flags, and update and message state. The last test feeds event types to processEvents
 * and checks the dialog, message or toast each one gives.
 */
package com.ixritec.common.util

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import com.ixritec.common.R
import com.ixritec.common.StandInServer
import com.ixritec.common.SignedIn.app
import com.ixritec.common.SignedIn.messages
import com.ixritec.common.config.AppConfig
import com.ixritec.common.gui.activities.SignupActivity
import com.ixritec.common.network.Network
import com.ixritec.common.network.models.profile.UserResponseDto
import com.ixritec.common.util.helpers.asString
import com.ixritec.common.util.models.UserProfile
import com.ixritec.common.util.preferences.Preferences
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class IxriTecUtilTest {
    private val user = """"user": {"id": 5, "userId": "INV5", "balance": 1250, "balanceAsString": "12.50", "paySystemId": 2}"""
    /**
     * Pay system 1 enables the secret card, and pay system 2, the user's, requires a game name.
     */
    private val ps = """"ps": [{"id": 1, "secretCardEnabled": true}, {"id": 2, "gameNameRequired": true}]"""

    /**
     * A null previous profile is passed; !! fails the test if no profile comes back.
     */
    private fun profile(json: String, paySystems: String = ps) =
        IxriTecUtil.onUserProfileResponse(Response.success(IxriTecUtil.gson.fromJson("{$user, $paySystems, $json}", UserResponseDto::class.java)), null)!!

    @Test
    fun profileIsSavedAndSetsTheAppsFlags() {
        val saved = profile(""""minimalSum": 50.0, "gainedMoney": "3.00", "gainedRef": "1.00", "nextFreeLotteryAttempt": 0,
            "cashbackConfig": {"count": 5, "percent": 10.0}, "offersProvider": "POLLFISH", "providers": {"POLLFISH": {}}""")
        // POLLFISH is both the offers provider and a key of providers; the FYBER case below, which
        // is not among the keys, gives false.
        assertTrue(saved.hasOffers)
        assertFalse(saved.needUpdate)
        assertTrue(UserProfile.hasInSettings())
        val stored = UserProfile.loadFromSettings()
        // The numeric id is stored as text, the userId string becomes refCode, and 50.0 is kept as
        // the text 50.0.
        assertEquals(listOf("5", "INV5", "12.50", 1250L, 2L, "50.0", "3.00"),
            listOf(stored.userId, stored.refCode, stored.balanceStr, stored.balance, stored.psId, stored.minSumStr, stored.gainedStr))
        // The selected pay system is the listed one matching the user's paySystemId.
        assertEquals(2L, AppConfig.selectedPaySystem!!.id)
        assertFalse(AppConfig.supportBlackmarket)
        assertTrue(AppConfig.supportCashback)
        assertFalse(profile(""""offersProvider": "FYBER", "providers": {"POLLFISH": {}}""").hasOffers)
    }

    @Test
    fun updateIsOfferedUntilDismissedAndMessagesAreKept() {
        val first = profile(""""currentClientVersion": 62, "appUrl": "https://example.org/app",
            "maintenanceMessage": "Down tonight", "message": {"id": "m", "text": "Hi"}""")
        // Version 62 with an appUrl marks an update as needed and stores the URL.
        assertTrue(first.needUpdate)
        assertEquals("https://example.org/app", Preferences.updateUrl.getString())
        Preferences.updateDismissed.putBoolean(true)
        // After dismissal, the same version is no longer offered; the empty maintenanceMessage
        // here leaves the earlier one in place.
        assertFalse(profile(""""currentClientVersion": 62, "maintenanceMessage": """"").needUpdate)
        assertEquals("Down tonight", IxriTecUtil.maintenanceMessage)
        assertEquals("Hi", IxriTecUtil.infoMessage!!.text)
    }

    @Test
    fun unlistedPaySystemIsNoneAndARefusedProfileGivesNoUser() {
        val saved = profile(""""minimalSum": 50.0""", """"ps": [{"id": 1, "secretCardEnabled": true}]""")
        assertNull(AppConfig.selectedPaySystem)
        assertFalse(AppConfig.supportBlackmarket)
        // The user's pay system 2 is missing from the list, so none is selected and psId becomes
        // -1.
        assertEquals(-1L, saved.psId)

        StandInServer.server
        // No user is set up in this test, and the server answers the profile request with 401.
        val refused = runBlocking { Network.getProfile(false, false, false) }!!
        assertEquals(401, refused.code())
        // A failed response gives null even when a previous profile is passed.
        assertNull(IxriTecUtil.onUserProfileResponse(refused, saved))
    }

    @Test
    fun eachEventTypeShowsItsDialogOrToast() {
        val activity = Robolectric.setupActivity(Activity::class.java)
        fun title() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title
        // Event type 34 opens a congratulations dialog and type 100 an attention dialog, each with
        // the text passed.
        IxriTecUtil.processEvents(activity, 34, 0, null, null, "Paid", 10)
        assertEquals(R.string.main_event_congratulations_title.asString(), title())
        IxriTecUtil.processEvents(activity, 100, 0, null, null, "Careful", 10)
        assertEquals(R.string.main_event_attention_title.asString(), title())
        IxriTecUtil.processEvents(activity, 5, 100, null, null, "Unknown", 10)
        // Type 5 with 100 as its second number added no message, so the list holds just the two
        // earlier texts.
        assertEquals(listOf("Paid", "Careful"), messages())
        // Type 8 with no text gives a toast that includes the support email.
        IxriTecUtil.processEvents(activity, 8, 0, null, null, null, 10)
        assertTrue(ShadowToast.getTextOfLatestToast().contains(R.string.support_email.asString()))

        // An invalid name: its dialog leads to the account screen.
        IxriTecUtil.processEvents(activity, 6, 0, "Hero", null, null, 10)
        assertTrue(messages().last().contains("Hero"))
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Idling the main looper runs the work the button posted, so the activity start is
        // recorded before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(SignupActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
