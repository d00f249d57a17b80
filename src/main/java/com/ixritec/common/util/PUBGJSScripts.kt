/*
 * Loads JavaScript snippets stored as assets under js/ and returns them as UTF-8 strings. Each
 * accessor reads its file again on every call, with nothing cached. A missing asset surfaces as
 * the exception thrown when opening it.
 */
package com.ixritec.common.util

import android.content.Context

object PUBGJSScripts {
    fun jsPlayerIdFocusScript(context: Context): String =
        readStringFromJsFile(
            context = context,
            fileName = "twitch_player_id_focus",
        )

    fun jsWaitDomRebuildScript(context: Context): String =
        readStringFromJsFile(
            context = context,
            fileName = "twitch_wait_dom_rebuild",
        )

    fun jsClickCheckScript(context: Context): String =
        readStringFromJsFile(
            context = context,
            fileName = "twitch_click_check",
        )

    /**
     * Every occurrence of the literal text $code in the loaded script is replaced with the given
     * code.
     */
    fun getJsCodeScript(
        context: Context,
        code: String,
    ): String = readStringFromJsFile(
        context = context,
        fileName = "twitch_player_id_focus",
    ).replace("\$code", code)

    fun jsClickScript(context: Context): String =
        readStringFromJsFile(
            context = context,
            fileName = "twitch_click",
        )

    private fun readStringFromJsFile(
        context: Context,
        fileName: String,
    ): String {
        val inputStream = context.assets.open("js/$fileName.js")

        return inputStream.use { it.readBytes() }.toString(Charsets.UTF_8)
    }
}
