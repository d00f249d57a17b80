// Stand-in for the TapResearch SDK: ready at once after init; its offerwall is the stand-in offerwall screen.
package com.tapresearch.sdk

import android.content.Context
import standin.OfferwallActivity

object TapResearch {
    fun init(context: Context, appKey: String?, userId: String?, onReady: () -> Unit) = onReady()

    fun showOfferwall(context: Context) = OfferwallActivity.start(context, "TapResearch")
}
