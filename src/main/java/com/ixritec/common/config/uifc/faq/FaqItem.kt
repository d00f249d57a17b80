/*
 * Sealed base for FAQ rows, which the adapter tells apart with is checks.
 */
package com.ixritec.common.config.uifc.faq

sealed class FaqItem {

}
