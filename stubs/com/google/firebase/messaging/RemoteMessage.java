// Stand-in for Firebase RemoteMessage: no members are read.
package com.google.firebase.messaging;

public final class RemoteMessage {
}
