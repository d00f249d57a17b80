/*
 * A subtitle tip item holding text, an optional url, an updateSpan flag, a style and a mutable
 * bullet index.
 */
package com.ixritec.common.gui.util.views.tip

data class TipSubtitleItem(
    val text: String,
    val updateSpan: Boolean = false,
    val url: String? = null,
    val itemStyle: TipItemStyleSettings = TipItemStyleSettings(),
) : TipItem() {
    /**
     * Declared outside the constructor, so equals, hashCode, toString and copy ignore it; it
     * starts as null.
     */
    var bulletIndex: Int? = null
}
