package com.ixritec.common.network.models.steam

import com.google.gson.annotations.SerializedName

/**
 * One page of search results; start and pagesize describe the page, total counts every match.
 */
data class SkinsResponse(
    var success: Boolean?,
    var start: Int?,
    var pagesize: Int?,
    @SerializedName("total_count")
    var total: Int?,
    var results: List<SkinItem>?,
)
