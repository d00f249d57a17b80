/*
 * Flag properties that each compare the private compile-time FLAVOR constant with one flavor name.
 * The values are computed on every read, but they cannot change at run time. Because FLAVOR is
 * fixed to lol, only isLol evaluates to true in this module.
 */
package com.ixritec.common.util.helpers

// Build flavor this module was compiled for
private const val FLAVOR = "lol"

val isFreeFire: Boolean
    get() = FLAVOR == "ff"

val isRoblox: Boolean
    get() = FLAVOR == "roblox"

val isDestiny2: Boolean
    get() = FLAVOR == "dstn2"

val isAmongus: Boolean
    get() = FLAVOR == "amongus"

val isApex: Boolean
    get() = FLAVOR == "apex"

val isTf2: Boolean
    get() = FLAVOR == "tf2"

val isMinecraft: Boolean
    get() = FLAVOR == "minecraftCodes"

val isCaliber: Boolean
    get() = FLAVOR == "caliber"

val isCrossout: Boolean
    get() = FLAVOR == "crossout"

val isWot: Boolean
    get() = FLAVOR == "wot"

val isGpCodes: Boolean
    get() = FLAVOR == "gpCodes"

val isSteamCodes: Boolean
    get() = FLAVOR == "steamCodes"

val isPubgCodes: Boolean
    get() = FLAVOR == "pubgCodes"

val isUcCodes: Boolean
    get() = FLAVOR == "ucCodes"

val isWarface: Boolean
    get() = FLAVOR == "warface"

val isWowsMinekopte: Boolean
    get() = FLAVOR == "ixritecWowsMinekopte"

val isWt: Boolean
    get() = FLAVOR == "inlWt"

val isLol: Boolean
    get() = FLAVOR == "lol"

val isLineage: Boolean
    get() = FLAVOR == "lineage"

val isWarships: Boolean
    get() = FLAVOR == "warships"

val isValorant: Boolean
    get() = FLAVOR == "vlrnt"

/**
 * Unlike the other flags, this one covers two flavors, so it is true for both the caliber and wot
 * builds.
 */
val isGld: Boolean
    get() = FLAVOR == "caliber" || FLAVOR == "wot"
