/*
 * Question-and-answer FAQ row. isExpanded is mutable so the adapter can toggle it in place, and it
 * also takes part in data class equality.
 */
package com.ixritec.common.config.uifc.faq

data class FaqExpandedItem(
    val title: String,
    val answer: String,
    var isExpanded: Boolean = false
) : FaqItem()
