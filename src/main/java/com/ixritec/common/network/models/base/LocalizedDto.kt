package com.ixritec.common.network.models.base

/**
 * A dto that carries its texts by key.
 */
interface LocalizedDto {
    /**
     * Texts by key; looking up an absent key yields null.
     */
    val localizations: Map<String, String>
}
