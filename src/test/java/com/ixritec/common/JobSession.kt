package com.ixritec.common

import android.content.Intent
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.ixritec.common.gui.activities.FragmentActivity
import com.ixritec.common.gui.activities.MainActivity
import com.ixritec.common.gui.fragments.MainMenuFragment
import com.ixritec.common.network.Network
import com.ixritec.common.util.IxriTecUtil
import com.ixritec.common.util.preferences.Preferences
import com.squareup.picasso.PicassoProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.ServerSocket
import java.net.SocketAddress
import java.net.URI
import java.time.Duration

/** A signed-in user against the stand-in server (as LaunchActivity leaves it), and a bounded wait. */
object JobSession {
    val app get() = RuntimeEnvironment.getApplication()

    // The app names some outside addresses (pictures, the YouTube search): they go to a closed
    // loopback port, so nothing leaves the machine.
    private val loopback = InetAddress.getLoopbackAddress()
    private val closed = Proxy(Proxy.Type.HTTP, InetSocketAddress(loopback, ServerSocket(0, 0, loopback).use { it.localPort }))

    init {
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(uri: URI) = listOf(if (uri.host == loopback.hostAddress || uri.host == "localhost") Proxy.NO_PROXY else closed)
            override fun connectFailed(uri: URI, sa: SocketAddress, e: IOException) {}
        })
    }

    /** Signs a new user up and stores the session and profile; returns the id token. */
    fun signIn(): String {
        StandInServer.server
        // As Android has it while the app is shown: Picasso's context from its provider, the
        // process in the foreground.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).currentState = Lifecycle.State.RESUMED
        val idToken = "id-token:${System.nanoTime()}@example.com"
        runBlocking {
            Preferences.activeSessionId.putString(Network.auth(null, idToken)!!.body()!!.sessionId)
            Network.signUp(emptyMap())
        }
        refreshProfile()
        return idToken
    }

    fun refreshProfile(streamIds: List<String>? = null) = runBlocking {
        IxriTecUtil.onUserProfileResponse(Network.getProfile(false, false, false)!!, null, streamIds)!!
    }

    fun screen(tag: String) =
        Robolectric.buildActivity(FragmentActivity::class.java, Intent(app, FragmentActivity::class.java).putExtra("TAG", tag)).setup()

    fun main() = Robolectric.buildActivity(MainActivity::class.java, MainActivity.getMainIntent(app)).setup()

    fun menu(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        .childFragmentManager.primaryNavigationFragment as MainMenuFragment

    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }
}
