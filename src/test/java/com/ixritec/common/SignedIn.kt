package com.ixritec.common

import android.app.AlertDialog
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AbsSpinner
import com.ixritec.common.gui.activities.FragmentActivity
import com.ixritec.common.network.Network
import com.ixritec.common.util.IxriTecUtil
import com.ixritec.common.util.preferences.Preferences
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAbsSpinner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import java.util.concurrent.atomic.AtomicInteger

/** Test helpers: a signed-in user against the stand-in server, screens opened as the app opens them, waits. */
object SignedIn {
    private val count = AtomicInteger()
    val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * A new user signed in and (unless [signUp] is false) signed up, left as LaunchActivity leaves
     * it: session and profile stored. Returns the user's id token.
     */
    fun user(signUp: Boolean = true): String {
        StandInServer.server
        val idToken = "id-token:user${count.incrementAndGet()}@test"
        runBlocking {
            Preferences.activeSessionId.putString(Network.auth(null, idToken)!!.body()!!.sessionId)
            if (signUp) Network.signUp(emptyMap())
            val response = Network.getProfile(false, false, false)!!
            IxriTecUtil.onUserProfileResponse(response, null)
            Preferences.agreementAvailable.putBoolean(response.body()!!.hasAgreement == true)
        }
        return idToken
    }

    /** FragmentActivity with its TAG extra, as BaseFragment.navBundle opens a screen. */
    fun open(tag: String): FragmentActivity = Robolectric.buildActivity(
        FragmentActivity::class.java, Intent(app, FragmentActivity::class.java).putExtra("TAG", tag)
    ).setup().get()

    fun startedTag(): String? = shadowOf(app).nextStartedActivity?.getStringExtra("TAG")

    /** A MenuItem takes clicks on its inner content view. */
    fun clickItem(item: View) = (item as ViewGroup).getChildAt(0).performClick()

    fun messages() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().map { shadowOf(it).message.toString() }

    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}

/**
 * A spinner as the platform has it: a selection is reported after layout and only when it changed
 * (Robolectric's own reports every setSelection at once, so a listener that selects loops).
 */
@Implements(AbsSpinner::class)
class PlatformSpinner : ShadowAbsSpinner() {
    @RealObject private lateinit var spinner: AbsSpinner

    @Implementation
    override fun setSelection(position: Int) = reflector(Real::class.java, spinner).setSelection(position)

    @ForType(AbsSpinner::class)
    interface Real {
        @Direct fun setSelection(position: Int)
    }
}
