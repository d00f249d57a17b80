// Stand-in for the Fyber SDK: ready at once after init; its offerwall is the stand-in offerwall screen.
package com.fyber

import android.content.Context
import standin.OfferwallActivity

object Fyber {
    fun init(context: Context, appKey: String?, userId: String?, onReady: () -> Unit) = onReady()

    fun showOfferwall(context: Context) = OfferwallActivity.start(context, "Fyber")
}
