/*
 * A fragment base that fills TextViews from a key-to-text map: keyBindsMap links each key to a
 * view id, and assigning keyTextsMap writes the matching texts into the fragment's view.
 */
package com.ixritec.common.gui.base

import android.view.View
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.ixritec.common.util.helpers.showIf

abstract class TranslatedBaseFragment protected constructor(
    @LayoutRes private val layoutId: Int,
    private val titleText: String?,
    private  val keyBindsMap: Map<String, Int>
) : BaseFragment(layoutId, titleText) {

    protected var keyTextsMap: Map<String, String>? = null
        set(value) {
            field = value
            value?.let { applyLocalization(it) }
        }

    /**
     * Before the fragment's view exists, view is null and nothing is applied.
     */
    protected fun applyLocalization(keyTexts: Map<String, String>) {
        keyBindsMap.forEach { (key, viewId) ->
            val textView = view?.findViewById<TextView>(viewId)
            val textStr = keyTexts[key]

            // A missing or blank text passes false to showIf, and a literal backslash-n in the
            // text becomes a real line break.
            textView?.showIf(!textStr.isNullOrBlank())

            textView?.text = textStr?.replace("\\n", "\n")
        }
    }
}
