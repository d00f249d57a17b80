/*
 * Base of all tip items; viewId holds each item's rendered view id.
 */
package com.ixritec.common.gui.util.views.tip

sealed class TipItem {
    var viewId: Int? = null
}
