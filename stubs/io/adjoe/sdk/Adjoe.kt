// Stand-in for the adjoe SDK: ready at once after init; its offerwall is the stand-in offerwall screen.
package io.adjoe.sdk

import android.content.Context
import standin.OfferwallActivity

object Adjoe {
    fun isAdjoeProcess() = false

    fun init(context: Context, appKey: String?, userId: String?, onReady: () -> Unit) = onReady()

    fun showOfferwall(context: Context) = OfferwallActivity.start(context, "adjoe")
}
