/*
 * A title tip item holding text, an optional url, an updateSpan flag and a style that defaults to
 * TipItemStyleSettings().
 */
package com.ixritec.common.gui.util.views.tip

data class TipTitleItem(
    val text: String,
    val updateSpan: Boolean = false,
    val url: String? = null,
    val itemStyle: TipItemStyleSettings = TipItemStyleSettings()
) : TipItem()
