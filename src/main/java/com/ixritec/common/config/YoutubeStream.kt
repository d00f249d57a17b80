/*
 * StreamType variant holding a YouTube API key and request string.
 */
package com.ixritec.common.config

data class YoutubeStream(
    val youtubeApiKey: String,
    val request: String,
) : StreamType()
