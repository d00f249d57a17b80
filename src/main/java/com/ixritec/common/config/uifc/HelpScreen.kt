/*
 * Declares HelpScreen as a singleton subclass of ScreenType with no members.
 */
package com.ixritec.common.config.uifc

object HelpScreen: ScreenType()
