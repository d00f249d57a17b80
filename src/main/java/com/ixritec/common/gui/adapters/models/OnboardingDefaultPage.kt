/*
 * Holds one onboarding page's title, button text, two Int image resources and a click callback.
 */
package com.ixritec.common.gui.adapters.models

data class OnboardingDefaultPage(
    val title: String,
    val btnText: String,
    val topImageRes: Int,
    val centralImageRes: Int,
    val onClick: () -> Unit,
) : OnboardingPage()
