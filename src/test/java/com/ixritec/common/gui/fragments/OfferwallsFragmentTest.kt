/*
 * Tests how the offer provider manager, filled from the signed-in user's profile, drives the
 * offerwalls screen, the provider choice dialog and the fraud alert. main signs in, starts the
 * main screen and waits until the singleton manager holds the expected providers. Each test then
 * works through that manager. Opened offerwalls are read from the app's queue of started
 * activities; nextOpened takes the next intent from that queue, so each check consumes it.
 */
package com.ixritec.common.gui.fragments

import android.os.Bundle
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.ixritec.common.SignedIn
import com.ixritec.common.R
import com.ixritec.common.config.BString
import com.ixritec.common.gui.activities.FragmentActivity
import com.ixritec.common.gui.adapters.OfferwallAdapter
import com.ixritec.common.gui.components.OfferwallsComponent
import com.ixritec.common.gui.util.OffersDialog
import com.ixritec.common.network.Network
import com.ixritec.common.network.models.withdrawal.NotReadyReasonDto
import com.ixritec.common.util.IxriTecUtil
import com.ixritec.common.util.getFromHtml
import com.ixritec.common.util.helpers.asString
import kotlinx.coroutines.runBlocking
import me.gld4.offerwalls.common.OfferProvider
import me.gld4.offerwalls.common.OfferProviderManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import standin.OfferwallActivity

@RunWith(RobolectricTestRunner::class)
class OfferwallsFragmentTest {
    /**
     * A process-wide singleton; the tests rely on the main screen's profile load to fill it.
     */
    private val manager = OfferProviderManager.getInstance()!!
    private fun nextOpened() = shadowOf(SignedIn.app).nextStartedActivity

    /** The main screen once its profile has given the manager the server's providers. */
    private fun main() = SignedIn.user().let { SignedIn.main().get() }.also {
        // Every provider the server names has an offerwall but Unity Ads (PLANB has no controller).
        val offerwalls = OfferProvider.values().toSet() - OfferProvider.UNITYADS - OfferProvider.PLANB
        // Polls until the set of offerwall kinds of the inited providers equals that set, so later
        // steps see a fully filled manager.
        SignedIn.waitFor { manager.getInitedOfferProviders().map { it.offerwallKind }.toSet() == offerwalls }
    }

    @Test
    fun theProfilesProvidersFillTheScreenAndOneOpens() {
        main().findViewById<View>(R.id.nav_offers).performClick()
        // UNITYADS has no offerwall, but its controller still gets initialized.
        assertTrue(manager.getProviderController(OfferProvider.UNITYADS)!!.isInitialized)
        val walls = Robolectric.buildActivity(FragmentActivity::class.java, nextOpened()).setup().get()
        val first = walls.findViewById<View>(R.id.first_task_cl)
        // Waits until the first task card is both shown and enabled before tapping it.
        SignedIn.waitFor { first.visibility == View.VISIBLE && first.isEnabled }
        assertEquals(R.string.diamond_tasks.asString(), walls.findViewById<TextView>(R.id.first_task_title_tv).text.toString())
        first.performClick()
        val opened = nextOpened()
        // The first card opens standin.OfferwallActivity for its provider.
        assertEquals(OfferwallActivity::class.java.name to "Tapjoy", opened.component!!.className to opened.getStringExtra(OfferwallActivity.EXTRA_PROVIDER))
    }

    @Test
    fun theChooseDialogListsTheInitedProvidersAndComesBackAfterRecreation() {
        val main = main()
        val providers = manager.getInitedOfferProviders()
        // Attached to the main screen's decor view with no saved state.
        val component = OfferwallsComponent().apply { attach(main, main.window.decorView, null) }
        component.setProviders(providers)
        component.showOfferWallChooseDialog()
        val list = (ShadowDialog.getLatestDialog() as OffersDialog).findViewById<ListView>(R.id.offers_lv)
        // The dialog lists the inited providers' pretty names in the manager's order.
        assertEquals(providers.map { it.prettyName }, (0 until list.adapter.count).map { (list.adapter.getItem(it) as OfferwallAdapter.OfferwallData).name })
        // Tapping the second row opens that provider's offerwall.
        shadowOf(list).performItemClick(1)
        assertEquals("Fyber", nextOpened().getStringExtra(OfferwallActivity.EXTRA_PROVIDER))

        component.showOfferWallChooseDialog()
        // The open dialog's state is saved, the component is detached and a new one is attached
        // with that state; after update, the dialog is showing again.
        val state = Bundle().also { component.onSaveInstanceState(it) }
        component.detach()
        val restored = OfferwallsComponent().apply { attach(main, main.window.decorView, state) }
        restored.update(providers)
        assertTrue(restored.isShowing)
    }

    @Test
    fun aDisabledManagerShowsTheFraudAlert() {
        val main = main()
        // The main screen's own profile load is done once its event dialogs are up.
        SignedIn.waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        // A profile without offersProvider, once applied to the manager, disables it.
        val profile = runBlocking { Network.getProfile(false, false, false)!!.body()!! }.apply { offersProvider = null }
        IxriTecUtil.updateOfferManagerFromUserResponse(main, manager, profile, null)
        assertTrue(manager.isDisabled())

        main.findViewById<View>(R.id.nav_offers).performClick()
        val message = with(BString) { NotReadyReasonDto.FRAUD_ALERT.getWithdrawErrorMessageString() }
        // The alert shows the fraud withdrawal message as rendered from HTML, and no offerwall is
        // started.
        assertEquals(getFromHtml(message).toString(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        assertNull(nextOpened())
    }
}
