// Stand-in for the Cytatro SDK: ready at once after init; its offerwall is the stand-in offerwall screen.
package com.cytatro.sdk

import android.content.Context
import com.cytatro.sdk.config.StatusBarConfig
import standin.OfferwallActivity

object Cytatro {
    fun init(context: Context, appKey: String?, userId: String?, onReady: () -> Unit) = onReady()

    fun showOfferwall(context: Context, statusBarConfig: StatusBarConfig) = OfferwallActivity.start(context, "Cytatro")
}
