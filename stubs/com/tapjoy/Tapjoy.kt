// Stand-in for the Tapjoy SDK: connects at once; its offerwall is the stand-in offerwall screen.
package com.tapjoy

import android.content.Context
import standin.OfferwallActivity

object Tapjoy {
    fun connect(context: Context, sdkKey: String?, userId: String?, onConnected: () -> Unit) = onConnected()

    fun showOfferwall(context: Context) = OfferwallActivity.start(context, "Tapjoy")
}

object TapjoyConnectCore {
    fun isFullScreenViewOpen() = false
}

object TJPlacementManager {
    fun dismissContentShowing(force: Boolean) {}
}
