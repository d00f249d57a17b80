/*
 * A sealed base type, so a `when` over pages can cover every subtype without an else branch.
 */
package com.ixritec.common.gui.adapters.models

sealed class OnboardingPage
