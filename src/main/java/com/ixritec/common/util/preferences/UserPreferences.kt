/*
 * Stores the signed-in user's data as typed SharedPreferences values, one enum entry per key with
 * its own default. It follows the same pattern as Preferences but keeps a separate settings
 * instance in its companion. Reads go through getX or the safeX properties, and writes either
 * apply at once or are staged on a caller's editor. putUser and getUser keep a whole UserProfile
 * as a JSON string, and companion clear removes several keys in one edit.
 */
package com.ixritec.common.util.preferences

import android.content.SharedPreferences
import com.ixritec.common.util.IxriTecUtil
import com.ixritec.common.util.models.UserProfile
import com.ixritec.common.util.safeDataCall

/**Объект для хранения и изменения мета данных пользователя */
@Suppress("EnumEntryName")
enum class UserPreferences {
    userId("id", "0"),
    userRefCode("user_id", ""),
    gameName("game_name", null),
    gameUid("game_uid", null),
    userName("user_name", null),
    iconUrl("icon_url", null),
    balanceStr("balance", "0.0"),
    gained("gained", "0"),
    gainedRef("gained_ref", "0"),
    minSum("min_sum", "0.0"),
    psId("ps_id", 0L),
    psArray("ps", "[]"),
    withdrawals("withdrawals", "[]"),
    events("events", "[]"),
    isUserWatchSteamBlitzWithdrawInfo("isUserWatchSteamBlitzWithdrawInfo", false),
    isFirstRun("isFirstRun", true),
    psLabel("psLabel", "default"),
    /**
     * 0 is an Int literal, so this entry takes the Int constructor despite its key name. It must
     * be read with getInt and written with putInt.
     */
    balance("balanceLong", 0),
    user("UserProfile", ""),
    promoOfferTrackingId("promo_offer_tracking_id", -1),
    millisToNextChest("millisToNextChest", -1L),
    lastWatchedWarningMessageId("lastWatchedWarningMessageId", ""),
    ;


    private val key: String
    private var defaultInt: Int = 0
    private var defaultLong: Long = 0
    private var defaultString: String? = null
    private var defaultBoolean: Boolean = false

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
     * True only when a value has been written for the key. A missing key still reads back as the
     * default, so this tells "never set" apart from "set to the default".
     */
    fun exists() = settings!!.contains(key)

    fun getInt(): Int? =
        settings?.getInt(key, defaultInt)

    val safeInt: Int?
        get() = safeDataCall { getInt() }

    fun getLong(): Long? =
        settings?.getLong(key, defaultLong)

    val safeLong: Long?
        get() = safeDataCall { getLong() }

    fun getString(): String? =
        settings?.getString(key, defaultString)

    val safeString: String?
        get() = safeDataCall { getString() }

    fun getBoolean(): Boolean? =
        settings?.getBoolean(key, defaultBoolean)

    val safeBoolean: Boolean?
        get() = safeDataCall { getBoolean() }


    fun putInt(value: Int) {
        settings!!.edit().putInt(key, value).apply()
    }

    fun putBoolean(value: Boolean) {
        settings!!.edit().putBoolean(key, value).apply()
    }

    fun putLong(value: Long) {
        settings!!.edit().putLong(key, value).apply()
    }

    fun putString(value: String?) {
        settings!!.edit().putString(key, value).apply()
    }

    fun putInt(editor: SharedPreferences.Editor, value: Int) {
        editor.putInt(key, value)
    }

    fun putLong(editor: SharedPreferences.Editor, value: Long) {
        editor.putLong(key, value)
    }

    fun putString(editor: SharedPreferences.Editor, value: String?) {
        editor.putString(key, value)
    }


    /**
     * The JSON goes under the key of whichever entry this is called on; for user that key is
     * "UserProfile". getUser reads it back through getString on the same entry.
     */
    fun putUser(value: UserProfile) {
        settings!!.edit().putString(key, IxriTecUtil.gson.toJson(value)).apply()
    }

    fun getUser(): UserProfile? {
        return safeDataCall { IxriTecUtil.gson.fromJson(getString(), UserProfile::class.java) }
    }

    companion object {
        private var settings: SharedPreferences? = null

        fun setSettings(settings: SharedPreferences?) {
            this.settings = settings
        }

        /**
         * With no arguments, the default values() removes every key this enum declares; keys
         * outside the enum stay. All removals share one editor and one apply.
         */
        fun clear(vararg values: UserPreferences = values()) {
            with(settings!!.edit()) {
                values.forEach {
                    remove(it.key)
                }
                apply()
            }
        }
    }
}
