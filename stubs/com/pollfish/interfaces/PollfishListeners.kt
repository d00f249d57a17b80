// Stand-in for the Pollfish SDK's listener interfaces.
package com.pollfish.interfaces

import com.pollfish.classes.SurveyInfo

interface PollfishReceivedSurveyListener {
    fun onPollfishSurveyReceived(surveyInfo: SurveyInfo?)
}

interface PollfishSurveyNotAvailableListener {
    fun onPollfishSurveyNotAvailable()
}

interface PollfishCompletedSurveyListener {
    fun onPollfishSurveyCompleted(surveyInfo: SurveyInfo?)
}
