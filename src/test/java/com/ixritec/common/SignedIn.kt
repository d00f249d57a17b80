package com.ixritec.common

import android.app.AlertDialog
import android.app.Application
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AbsSpinner
import androidx.lifecycle.ProcessLifecycleOwner
import com.ixritec.common.gui.activities.FragmentActivity
import com.ixritec.common.gui.activities.MainActivity
import com.ixritec.common.gui.fragments.MainMenuFragment
import com.ixritec.common.network.Network
import com.ixritec.common.util.IxriTecUtil
import com.ixritec.common.util.preferences.Preferences
import com.squareup.picasso.Picasso
import com.unity3d.ads.IUnityAdsListener
import com.unity3d.ads.UnityAds
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.runner.Description
import org.junit.runner.notification.RunListener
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
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.ServerSocket
import java.net.SocketAddress
import java.net.URI
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

/** Test helpers: a signed-in user against the stand-in server, screens opened as the app opens them, waits. */
object SignedIn {
    /**
     * Gives each user a new id token across the run: user1@test, user2@test, and so on.
     */
    private val count = AtomicInteger()
    private var started: Application? = null
    val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * Android's part at the app's process start, which Robolectric leaves out: each content
     * provider the manifest declares is created (Picasso's, lifecycle-process's, so that
     * ProcessLifecycleOwner follows the activities). Once for each test's application.
     */
    fun startProviders() {
        // Compared by identity. Each test gets a new Application, so each test runs this once.
        if (started === app) return
        started = app
        // Robolectric keeps ProcessLifecycleOwner across tests, counting the earlier tests'
        // activities; a new process starts it with none.
        mapOf("mStartedCounter" to 0, "mResumedCounter" to 0, "mPauseSent" to true, "mStopSent" to true).forEach { (name, value) ->
            ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }.set(ProcessLifecycleOwner.get(), value)
        }
        // A manifest with no providers gives null here, so orEmpty keeps the loop safe.
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.orEmpty().forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
        }
        // Picasso's stats average a transformed bitmap over the count of decoded ones, so their
        // thread dies on a "transformed" message while that count is 0. Robolectric drops every
        // looper's pending messages between tests, which can lose the first "decoded" one (a
        // process never does): the suite's Picasso counts a bitmap of the app's own first.
        if (Picasso.get().snapshot.originalBitmapCount == 0) {
            // Loaded on its own thread, since Picasso's blocking get() refuses the main thread.
            thread { Picasso.get().load(R.drawable.ic_arrow_drop_down).get() }.join()
            // The count is updated on Picasso's stats thread, so the wait idles the main looper
            // until it shows.
            waitFor { Picasso.get().snapshot.originalBitmapCount > 0 }
        }
    }

    /**
     * A new user signed in and (unless [signUp] is false) signed up, left as LaunchActivity leaves
     * it: session and profile stored. Returns the user's id token.
     */
    fun user(signUp: Boolean = true): String {
        StandInServer.server
        startProviders()
        // The test id token names the user, e.g. "id-token:user1@test".
        val idToken = "id-token:user${count.incrementAndGet()}@test"
        runBlocking {
            // The !! checks fail the test if auth returns no body.
            Preferences.activeSessionId.putString(Network.auth(null, idToken)!!.body()!!.sessionId)
            if (signUp) Network.signUp(emptyMap())
        }
        refreshProfile()
        return idToken
    }

    fun refreshProfile(streamIds: List<String>? = null) = runBlocking {
        val response = Network.getProfile(false, false, false)!!
        // A null hasAgreement is stored as false.
        Preferences.agreementAvailable.putBoolean(response.body()!!.hasAgreement == true)
        IxriTecUtil.onUserProfileResponse(response, null, streamIds)
    }

    /** FragmentActivity with its TAG extra, as BaseFragment.navBundle opens a screen. */
    fun screen(tag: String) =
        Robolectric.buildActivity(FragmentActivity::class.java, Intent(app, FragmentActivity::class.java).putExtra("TAG", tag)).setup()

    fun main() = Robolectric.buildActivity(MainActivity::class.java, MainActivity.getMainIntent(app)).setup()

    fun menu(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        .childFragmentManager.primaryNavigationFragment as MainMenuFragment

    /**
     * Consumes the next started activity's intent. Null when none was started or it has no TAG.
     */
    fun startedTag(): String? = shadowOf(app).nextStartedActivity?.getStringExtra("TAG")

    /** A MenuItem takes clicks on its inner content view. */
    fun clickItem(item: View) = (item as ViewGroup).getChildAt(0).performClick()

    /**
     * Only AlertDialog messages are collected; other shown dialogs are skipped.
     */
    fun messages() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().map { shadowOf(it).message.toString() }

    /** The Unity Ads placements started while [block] runs with a rewarded video ready. */
    fun videosStarted(block: () -> Unit): List<String> {
        val videos = mutableListOf<String>()
        val listener = object : IUnityAdsListener {
            override fun onUnityAdsReady(placementId: String) {}
            override fun onUnityAdsStart(placementId: String) { videos += placementId }
            override fun onUnityAdsFinish(placementId: String, result: UnityAds.FinishState) {}
            override fun onUnityAdsError(error: UnityAds.UnityAdsError, message: String) {}
        }
        UnityAds.addListener(listener)
        // Reset in finally, so a failing block leaves no video ready and no listener behind for
        // the next test.
        UnityAds.ready = true
        try { block() } finally { UnityAds.ready = false; UnityAds.removeListener(listener) }
        return videos
    }

    /**
     * Idles the main looper in 50 ms steps and fails with "timed out" after 30 s.
     */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }
}

/**
 * Installed for the whole test run (surefire's listener): the app names some outside addresses
 * (pictures, the YouTube search), which go to a closed loopback port, so nothing leaves the machine.
 */
class LoopbackOnly : RunListener() {
    override fun testRunStarted(description: Description?) {
        val loopback = InetAddress.getLoopbackAddress()
        // The port of a socket bound and closed at once, so nothing listens there and proxied
        // connections are refused.
        val closed = Proxy(Proxy.Type.HTTP, InetSocketAddress(loopback, ServerSocket(0, 0, loopback).use { it.localPort }))
        ProxySelector.setDefault(object : ProxySelector() {
            // Only loopback hosts connect directly; every other host goes through the closed
            // proxy.
            override fun select(uri: URI) = listOf(if (uri.host == loopback.hostAddress || uri.host == "localhost") Proxy.NO_PROXY else closed)
            override fun connectFailed(uri: URI, sa: SocketAddress, e: IOException) {}
        })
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
        // @Direct calls AbsSpinner's real method, not this shadow, so setSelection does not
        // recurse.
        @Direct fun setSelection(position: Int)
    }
}
