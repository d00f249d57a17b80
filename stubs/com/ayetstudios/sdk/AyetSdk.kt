// Stand-in for the ayeT SDK: ready at once after init; its offerwall is the stand-in offerwall screen.
package com.ayetstudios.sdk

import android.content.Context
import standin.OfferwallActivity

object AyetSdk {
    fun init(context: Context, appKey: String?, userId: String?, onReady: () -> Unit) = onReady()

    fun showOfferwall(context: Context) = OfferwallActivity.start(context, "ayeT")
}
