/*
 * Robolectric tests of OfferProviderManager, fed one credentials map keyed by provider name.
 * update() sets a callback that records each init result by provider kind, then passes the
 * credentials, so every result lands in results. The tests check which controllers init, are
 * enabled and are offered. They also check choosing providers by name and how the video provider
 * follows the UnityAds ready flag.
 */
package me.gld4.offerwalls.common

import android.app.Activity
import com.unity3d.ads.UnityAds
import me.gld4.offerwalls.common.base.OfferProviderBaseController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.OfferwallActivity

@RunWith(RobolectricTestRunner::class)
class OfferProviderManagerTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val manager = OfferProviderManager()
    private val results = mutableMapOf<OfferProvider, Boolean>()

    /**
     * ADGEM has no values, TAPJOY has an appId without a key, and NOSUCHWALL names no provider.
     */
    private val credentials = mapOf(
        "POLLFISH" to mapOf("apiKey" to "p"),
        "FYBER" to mapOf("appId" to "f"),
        "UNITYADS" to mapOf("appId" to "u"),
        "ADGEM" to emptyMap(),
        "TAPJOY" to mapOf("appId" to "missing sdkKey"),
        "NOSUCHWALL" to mapOf("appId" to "x")
    )

    private fun update() {
        // The callback goes in before the credentials, so no init result is missed.
        manager.setOfferCallback(object : OfferProviderBaseController.OfferCallback {
            override fun onInitDone(opc: OfferProviderBaseController, success: Boolean) {
                results[opc.offerwallKind] = success
            }

            override fun onOfferwallAvailable(opc: OfferProviderBaseController, available: Boolean) {}
            override fun onVideoAvailable(opc: OfferProviderBaseController, available: Boolean) {}
        }, true)
        manager.updateCredentials(activity, credentials, null, "user", "ref")
    }

    @After
    fun tearDown() {
        // ready is shared static state, so it is reset after each test.
        UnityAds.ready = false
    }

    @Test
    fun credentialsInitExactlyTheirProviders() {
        update()

        // Only the three with full credentials report isInitialized.
        val inited = OfferProvider.values().filter { manager.getProviderController(it)?.isInitialized == true }
        assertEquals(setOf(OfferProvider.POLLFISH, OfferProvider.FYBER, OfferProvider.UNITYADS), inited.toSet())
        // TAPJOY is enabled although its init failed; absent controllers give null and are left
        // out.
        val enabled = OfferProvider.values().filter { manager.getProviderController(it)?.disabled == false }
        assertEquals(setOf(OfferProvider.POLLFISH, OfferProvider.FYBER, OfferProvider.UNITYADS, OfferProvider.TAPJOY), enabled.toSet())
        // Every credentialed offerwall is offered, a failed one too; Unity has no offerwall.
        assertEquals(setOf(OfferProvider.POLLFISH, OfferProvider.FYBER, OfferProvider.TAPJOY),
            manager.getInitedOfferProviders().map { it.offerwallKind }.toSet())
        // The Tapjoy credentials lack its key: its init fails and is reported so; ADGEM is not inited.
        assertEquals(mapOf(OfferProvider.POLLFISH to true, OfferProvider.FYBER to true,
            OfferProvider.UNITYADS to true, OfferProvider.ADGEM to false, OfferProvider.TAPJOY to false), results)
    }

    @Test
    fun providersAnswerFromCredentials() {
        update()

        manager.setOfferProvider("FYBER")
        val fyber = manager.getOfferProvider()!!
        // The chosen provider is the very controller the manager holds for FYBER.
        assertSame(manager.getProviderController(OfferProvider.FYBER), fyber)
        fyber.showOfferWall(activity)
        // Showing the offerwall starts OfferwallActivity from this activity, with the provider's
        // name as an extra.
        val shown = shadowOf(activity).nextStartedActivity
        assertEquals(OfferwallActivity::class.java.name, shown.component!!.className)
        assertEquals("Fyber", shown.getStringExtra(OfferwallActivity.EXTRA_PROVIDER))

        manager.setOfferProvider("ADGEM")
        // A provider that did not init cannot be chosen, and an unknown name gives null too.
        assertNull(manager.getOfferProvider())
        manager.setOfferProvider("NOSUCHWALL")
        assertNull(manager.getOfferProvider())

        // UNITYADS inited but is not ready, so there is no video provider yet.
        assertNull(manager.getVideoProvider())
        UnityAds.ready = true
        assertSame(manager.getProviderController(OfferProvider.UNITYADS), manager.getVideoProvider())
        // No provider named disables the manager, its video too.
        manager.setOfferProvider(null)
        assertNull(manager.getOfferProvider())
        assertNull(manager.getVideoProvider())
        manager.setOfferProvider("FYBER")
        // Disabling the manager also drops the video provider, even with FYBER chosen again.
        manager.setDisabled(true)
        assertNull(manager.getVideoProvider())
    }
}
