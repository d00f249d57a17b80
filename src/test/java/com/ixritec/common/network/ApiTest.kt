/*
 * Checks which query parameters Network adds by reading the server's request log. sent() notes the
 * log size, runs one call to completion and returns the single request it made.
 */
package com.ixritec.common.network

import android.content.Context
import android.graphics.Point
import android.view.WindowManager
import com.ixritec.common.SignedIn.app
import com.ixritec.common.SignedIn.user
import com.ixritec.common.StandInServer
import com.ixritec.common.network.models.DeviceInfoBody
import com.ixritec.common.util.IxriTecUtil
import com.ixritec.common.util.preferences.Preferences
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ApiTest {
    private val server = StandInServer.server
    /**
     * Kept so tearDown can undo the switch to German.
     */
    private val locale = Locale.getDefault()

    @After
    fun tearDown() = Locale.setDefault(locale)

    private fun sent(call: suspend () -> Unit): String {
        val before = server.requests.size
        runBlocking { call() }
        // single() fails unless the call made exactly one request.
        return server.requests.drop(before).single()
    }

    @Test
    fun sessionAndLanguageGoOnlyWithApiRequests() {
        user()
        val session = Preferences.activeSessionId.getString()
        Locale.setDefault(Locale.GERMAN)
        // Events get the session as id_token and tracked offers get it as sessionId; both get
        // lang=de after it.
        assertEquals("/lol/events?before=5&id_token=$session&lang=de", sent { Network.getEvents(5) })
        assertEquals("/offers/trackings/9/complete?sessionId=$session&lang=de", sent { Network.completeTrackedPromo(9) })
        // Sign-in takes only its own token, and its null first argument is sent empty.
        assertEquals("/lol/authorize?fcm_token=&id_token=t", sent { Network.auth(null, "t") })
        // Another host (the same server by name) gets no session.
        assertEquals("/elsewhere", sent { Network.getDirectLink(server.url.replace("127.0.0.1", "localhost") + "elsewhere") })

        // With an empty session, neither the session nor lang is added, and a null before is left
        // out.
        Preferences.activeSessionId.putString("")
        assertEquals("/lol/events", sent { Network.getEvents(null) })
    }

    @Test
    fun signUpNamesTheScreensWidthAndHeight() {
        val size = Point().also { (app.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getSize(it) }
        val sent = IxriTecUtil.gson.toJsonTree(DeviceInfoBody.create()).asJsonObject
        assertEquals(listOf("${size.x}", "${size.y}"), listOf(sent["width"].asString, sent["height"].asString))
    }
}
