/*
 * An onboarding page that carries a list of string pairs instead of a central image, plus a click
 * callback.
 */
package com.ixritec.common.gui.adapters.models

data class OnboardingTasksPage(
    val title: String,
    val btnText: String,
    val topImageRes: Int,
    val tasksToRewardList: List<Pair<String, String>>,
    val onClick: () -> Unit,
) : OnboardingPage()
