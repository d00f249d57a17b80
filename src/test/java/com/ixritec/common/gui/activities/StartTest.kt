/*
 * Follows the app's start. On a first run the splash screen opens onboarding, each of its four
 * pages is checked by index and advanced, and the last page leads to LaunchActivity and clears
 * isFirstRun. A later run goes straight to LaunchActivity.
 */
package com.ixritec.common.gui.activities

import androidx.viewpager2.widget.ViewPager2
import com.ixritec.common.AppFlow
import com.ixritec.common.R
import com.ixritec.common.util.preferences.UserPreferences
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 1 and 2: the splash screen picks onboarding on a first run, whose last page opens LaunchActivity. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val flow = AppFlow()

    @Test
    fun firstRunOnboardsThenLaunches() {
        flow.start(SplashActivity::class.java)
        // Pages 0 to 3 must each be current before nextPage moves on.
        repeat(4) { page ->
            assertEquals(page, flow.reach<OnboardingActivity>().findViewById<ViewPager2>(R.id.onboarding_vp).currentItem)
            flow.nextPage()
        }
        flow.until { "LaunchActivity" in flow.seen }
        assertEquals(listOf("SplashActivity", "OnboardingActivity", "LaunchActivity"), flow.seen.take(3))
        assertEquals(false, UserPreferences.isFirstRun.getBoolean())
    }

    @Test
    fun laterRunLaunches() {
        // Marks the app as run before, so the splash screen skips onboarding.
        UserPreferences.isFirstRun.putBoolean(false)
        flow.start(SplashActivity::class.java)
        flow.until { "LaunchActivity" in flow.seen }
        assertEquals(listOf("SplashActivity", "LaunchActivity"), flow.seen.take(2))
    }
}
