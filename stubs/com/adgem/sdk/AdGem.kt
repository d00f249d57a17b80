// Stand-in for the AdGem SDK: ready at once after init; its offerwall is the stand-in offerwall screen.
package com.adgem.sdk

import android.content.Context
import standin.OfferwallActivity

object AdGem {
    fun init(context: Context, appKey: String?, userId: String?, onReady: () -> Unit) = onReady()

    fun showOfferwall(context: Context) = OfferwallActivity.start(context, "AdGem")
}
