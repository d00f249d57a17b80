/*
 * Sealed root for screen identifiers, so a when over it can be exhaustive.
 */
package com.ixritec.common.config.uifc

sealed class ScreenType
