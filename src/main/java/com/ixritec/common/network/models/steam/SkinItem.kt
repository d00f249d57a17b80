/*
 * Holds one market listing, read by Gson from the snake_case JSON keys or built from a page row by
 * SkinsResponse.fromHtmlResponse, which always leaves appIcon null.
 */
package com.ixritec.common.network.models.steam

import com.google.gson.annotations.SerializedName

data class SkinItem(
    var name: String?,
    @SerializedName("app_icon")
    var appIcon: String?,
    @SerializedName("app_name")
    var appName: String?,
    @SerializedName("sell_listings")
    var sellListings: Int?,
    @SerializedName("sell_price_text")
    var sellPriceText: String?,
    @SerializedName("sale_price_text")
    var salePriceText: String?,
    @SerializedName("asset_description")
    var assetDescription: SkinAssetDescription?,
)
