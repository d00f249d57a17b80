/*
 * Models a page of market search results, filled either by Gson from the JSON endpoint or by
 * scraping HTML result rows with regexes in fromHtmlResponse.
 */
package com.ixritec.common.network.models.steam

import com.google.gson.annotations.SerializedName

data class SkinsResponse(
    var success: Boolean?,
    var start: Int?,
    var pagesize: Int?,
    @SerializedName("total_count")
    var total: Int?,
    var results: List<SkinItem>?,
) {
    companion object {
        /**
         * The lazy any-character run, newlines included, ends each match at the first closing
         * anchor after its opening tag.
         */
        private val rowRegex = Regex("<a class=\"market_listing_row_link\"[\\s\\S]*?</a>")

        /**
         * Returns the trimmed first capture group of the pattern within the receiver, or null on
         * no match; the pattern is compiled on every call.
         */
        private fun String.attr(regex: String) = Regex(regex).find(this)?.groupValues?.get(1)?.trim()

        /**
         * Reads the market search page's result rows; the currency only names the prices' currency
         * the page was asked for.
         */
        fun fromHtmlResponse(html: String, currency: Int?): SkinsResponse {
            val items = rowRegex.findAll(html).map { match ->
                val row = match.value
                SkinItem(
                    name = row.attr("market_listing_item_name\"[^>]*>([^<]*)<"),
                    appIcon = null,
                    appName = row.attr("market_listing_game_name\">([^<]*)<"),
                    sellListings = row.attr("data-qty=\"(\\d+)\"")?.toIntOrNull(),
                    sellPriceText = row.attr("class=\"normal_price\"[^>]*>([^<]*)<"),
                    salePriceText = row.attr("class=\"sale_price\">([^<]*)<"),
                    assetDescription = SkinAssetDescription().apply { marketHashName = row.attr("data-hash-name=\"([^\"]*)\"") },
                )
            }.toList()
            // Paging fields describe only the rows found: start is 0, and pagesize and total both
            // equal the row count.
            return SkinsResponse(true, 0, items.size, items.size, items)
        }
    }
}
