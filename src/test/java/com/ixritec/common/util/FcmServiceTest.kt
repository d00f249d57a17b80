/*
 * Checks that FcmService is the one service the app declares for Firebase message events, and that
 * it takes a new token and an empty message once started.
 */
package com.ixritec.common.util

import android.content.Intent
import com.google.firebase.messaging.RemoteMessage
import com.ixritec.common.SignedIn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FcmServiceTest {
    @Test
    fun registeredForFirebaseMessagesAndTakesThem() {
        val messaging = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(SignedIn.app.packageName)
        val found = SignedIn.app.packageManager.queryIntentServices(messaging, 0)
        assertEquals(listOf(FcmService::class.java.name), found.map { it.serviceInfo.name })
        // The test passes as long as both callbacks return without throwing.
        Robolectric.buildService(FcmService::class.java, messaging).create().startCommand(0, 1).get().run {
            onNewToken("token")
            onMessageReceived(RemoteMessage())
        }
    }
}
