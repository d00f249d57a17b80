/*
 * Subclasses FirebaseMessagingService and overrides its message and new-token callbacks with empty
 * bodies.
 */
package com.ixritec.common.util

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class FcmService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
    }

    override fun onNewToken(token: String) {
    }
}
