/*
 * Holds four integer margins (start, top, end, bottom) as a data class with value equality.
 */
package com.ixritec.common.config.uifc

data class MarginsData(val start: Int, val top: Int, val end: Int, val bottom: Int)
