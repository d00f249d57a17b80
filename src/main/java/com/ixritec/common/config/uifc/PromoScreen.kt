/*
 * Singleton ScreenType case for the promo screen, with exactly one instance.
 */
package com.ixritec.common.config.uifc

object PromoScreen : ScreenType()
