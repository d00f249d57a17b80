// Stand-in for the Pollfish SDK: a survey is received at init; show opens the stand-in offerwall screen.
package com.pollfish.main

import android.app.Activity
import com.pollfish.classes.SurveyInfo
import com.pollfish.interfaces.PollfishCompletedSurveyListener
import com.pollfish.interfaces.PollfishReceivedSurveyListener
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener
import standin.OfferwallActivity

class PollFish {
    class ParamsBuilder(apiKey: String?) {
        internal var receivedListener: PollfishReceivedSurveyListener? = null

        fun requestUUID(uuid: String?) = this
        fun releaseMode(releaseMode: Boolean) = this
        fun customMode(customMode: Boolean) = this
        fun pollfishReceivedSurveyListener(listener: PollfishReceivedSurveyListener) =
            apply { receivedListener = listener }
        /**
         * Dropped, so neither the not-available nor the completed listener is ever called.
         */
        fun pollfishSurveyNotAvailableListener(listener: PollfishSurveyNotAvailableListener) = this
        fun pollfishCompletedSurveyListener(listener: PollfishCompletedSurveyListener) = this
        fun build() = this
    }

    companion object {
        private var activity: Activity? = null

        fun initWith(activity: Activity, params: ParamsBuilder) {
            this.activity = activity
            params.receivedListener?.onPollfishSurveyReceived(SurveyInfo())
        }

        fun show() {
            activity?.let { OfferwallActivity.start(it, "Pollfish") }
        }

        /**
         * Does nothing; the Pollfish SDK hides its survey panel.
         */
        fun hide() {}
    }
}
