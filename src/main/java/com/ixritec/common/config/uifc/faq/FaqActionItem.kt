/*
 * FAQ row showing a string resource id that runs its onClick callback when tapped.
 */
package com.ixritec.common.config.uifc.faq

data class FaqActionItem(
    val textId: Int,
    val onClick: () -> Unit
) : FaqItem()
