// Stand-in for the AdGate SDK: ready at once after init; its offerwall is the stand-in offerwall screen.
package com.adgatemedia.sdk

import android.content.Context
import standin.OfferwallActivity

object AdGateMedia {
    fun init(context: Context, appKey: String?, userId: String?, onReady: () -> Unit) = onReady()

    fun showOfferwall(context: Context) = OfferwallActivity.start(context, "AdGate")
}
