/*
 * Gson-mapped asset description holding a listing's icon and market hash name.
 */
package com.ixritec.common.network.models.steam

import com.google.gson.annotations.SerializedName

class SkinAssetDescription {
    /**
     * Reads back as a full image URL built around the stored id; null stays null.
     */
    @SerializedName("icon_url")
    var iconUrl: String? = null
        get() = field?.let {
            "https://community.akamai.steamstatic.com/economy/image/$field/62fx62fdpx2x%202x"
        }

    @SerializedName("market_hash_name")
    var marketHashName: String? = null
}
