package com.ixritec.common

import standin.api.ApiServer

/**
 * The stand-in API server, started once for the test run; the app is pointed at it through the
 * api.host setting, which must be set before Network is first used (call [server] in @Before).
 */
object StandInServer {
    /**
     * Both host settings point at the one server; being lazy, the properties are set only on first
     * access.
     */
    val server: ApiServer by lazy { ApiServer().start().also { System.setProperty("api.host", it.url); System.setProperty("twitch.host", it.url) } }
}
