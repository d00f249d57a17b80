package com.ixritec.common.network.models

/**
 * A promo offer from the profile. directLink false means url must first be resolved; trackingId
 * -1 means the offer is not tracked.
 */
data class OfferData(
    var title: String? = null,
    var description: String? = null,
    var disclaimer: String? = null,
    var paymentText: String? = null,
    var url: String? = null,
    var iconUrl: String? = null,
    var directLink: Boolean = true,
    var trackingId: Int = -1
)
