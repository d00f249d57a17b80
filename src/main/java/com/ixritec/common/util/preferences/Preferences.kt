/*
 * Maps each enum entry to one SharedPreferences key with a typed default, so callers read and
 * write app-wide flags and values through the entry itself. All entries share one
 * SharedPreferences held in the companion, and setSettings must install it before use. Getters
 * fall back to the entry's default, and each put method writes a single key and applies it.
 */
package com.ixritec.common.util.preferences

import android.content.SharedPreferences
import com.ixritec.common.util.safeDataCall

@Suppress("EnumEntryName")
enum class Preferences {
    userId("id", "0"),
    updateAvailable("update_available", false), agreementAvailable("agreement_available", false), updateUrl("update_url", ""), updateDismissed("update_dismissed", false), activeSessionId("id_token", ""), firstStart("first_start", true),
    playReferrer("play_referrer", null), millisToNextChest("millisToNextChest", -1L), cashbackTotalCount("cashbackTotalCount", -1), cashbackCount("cashbackCount", -1), hasFreeLotteryAttempt("hasFreeLotteryAttempt", false), lotteryEnabled("lotteryEnabled", false),
    gdprConsent("gdprConsent", false),
    ;


    private val key: String
    private var defaultInt: Int = 0
    private var defaultLong: Long = 0
    private var defaultString: String? = null
    private var defaultBoolean: Boolean = false

    /**
     * Only the overload matching the default's type runs, so one default field is set and the
     * others stay 0, null or false. For example, millisToNextChest(-1L) sets defaultLong to -1,
     * and its getInt() would default to 0. A bare null, as in playReferrer, can only match this
     * String? overload.
     */
    constructor(key: String, default: String?) {
        this.key = key
        defaultString = default
    }

    constructor(key: String, default: Int) {
        this.key = key
        defaultInt = default
    }

    constructor(key: String, default: Long) {
        this.key = key
        defaultLong = default
    }

    constructor(key: String, default: Boolean) {
        this.key = key
        defaultBoolean = default
    }


    /**
     * Returns null when setSettings has not been called. If the key was stored as another type,
     * SharedPreferences throws ClassCastException.
     */
    fun getInt(): Int? =
        settings?.getInt(key, defaultInt)

    fun getSafeInt(): Int? =
        safeDataCall { getInt() }

    fun getLong(): Long? =
        settings?.getLong(key, defaultLong)

    fun getSafeLong(): Long? =
        safeDataCall { getLong() }

    fun getString(): String? =
        settings?.getString(key, defaultString)

    fun getSafeString(): String? =
        safeDataCall { getString() }

    /**
     * Unlike the other getters this one uses !!, so it throws NullPointerException if no settings
     * were installed.
     */
    fun getBoolean(): Boolean =
        settings!!.getBoolean(key, defaultBoolean)

    fun getSafeBoolean(): Boolean? =
        safeDataCall { getBoolean() }


    fun putString(value: String?) {
        settings!!.edit().putString(key, value).apply()
    }

    fun putBoolean(value: Boolean) {
        settings!!.edit().putBoolean(key, value).apply()
    }

    fun putLong(value: Long) {
        settings!!.edit().putLong(key, value).apply()
    }

    fun putInt(value: Int) {
        settings!!.edit().putInt(key, value).apply()
    }

    /**
     * Only stages the change on the given editor, so several entries can be written and committed
     * together through the companion edit().
     */
    fun putString(editor: SharedPreferences.Editor, value: String?) {
        editor.putString(key, value)
    }

    fun putBoolean(editor: SharedPreferences.Editor, value: Boolean) {
        editor.putBoolean(key, value)
    }

    fun clear() {
        settings!!.edit().remove(key).apply()
    }

    companion object {
        private var settings: SharedPreferences? = null

        fun setSettings(settings: SharedPreferences?) {
            this.settings = settings
        }

        fun edit(): SharedPreferences.Editor = settings!!.edit()
    }
}
