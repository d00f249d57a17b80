// Stand-in for the Pollfish SDK's survey info.
package com.pollfish.classes

class SurveyInfo
