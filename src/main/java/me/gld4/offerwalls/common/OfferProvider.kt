/*
 * Lists the offer providers; credential keys must match these names exactly.
 */
package me.gld4.offerwalls.common

enum class OfferProvider {
    UNITYADS,
    FYBER,
    PLANB,
    AYET,
    TAPRESEARCH,
    POLLFISH,
    TAPJOY,
    ADGEM,
    ADGATE,
    CYTATRO,
    ADJOE;
}
