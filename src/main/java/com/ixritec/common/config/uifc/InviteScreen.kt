/*
 * Declares InviteScreen as a singleton subclass of ScreenType with no members.
 */
package com.ixritec.common.config.uifc

object InviteScreen: ScreenType()
