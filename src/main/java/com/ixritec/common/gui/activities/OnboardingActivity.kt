/*
 * Shows a four-page swipeable onboarding, and its last button marks the first run as done and
 * starts the launch screen. Each page is built from string and drawable resources. The first three
 * buttons advance the pager by one. The fourth writes the preference, starts LaunchActivity and
 * finishes itself, so onboarding is not left on the back stack. A scrolling dot indicator is
 * attached to the same pager after the adapter is set.
 */
package com.ixritec.common.gui.activities

import android.content.Intent
import android.os.Bundle

import androidx.viewpager2.widget.ViewPager2

import com.ixritec.common.R
import com.ixritec.common.config.BString
import com.ixritec.common.gui.adapters.OnboardingViewPagerAdapter
import com.ixritec.common.gui.adapters.models.OnboardingDefaultPage
import com.ixritec.common.gui.adapters.models.OnboardingPage
import com.ixritec.common.gui.adapters.models.OnboardingTasksPage
import com.ixritec.common.gui.base.BaseActivity
import com.ixritec.common.util.helpers.asString
import com.ixritec.common.util.preferences.UserPreferences
import com.ixritec.common.util.safeStartActivity

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator

import timber.log.Timber

class OnboardingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)

        Timber.i("show onboarding")

        // These are pairs of task label and reward text, passed as they are to the second page.
        val tasks = listOf(
            R.string.onb_diamond_task.asString() to
                    BString.onbDiamondTaskRewardString(),
            R.string.onb_platinum_task.asString() to
                    BString.onbPlatinumTaskRewardString(),
            R.string.onb_royal_task.asString() to
                    BString.onbRoyalTaskRewardString(),
            R.string.onb_magic_task.asString() to
                    BString.onbMagicTaskRewardString()
        )

        // One callback is shared by the first three pages; it looks the pager up again on each
        // click instead of capturing the view.
        val goNextPage: () -> Unit = {
            Timber.i("go to onboarding next page")
            goNext(findViewById(R.id.onboarding_vp))
        }

        // Page order fixes the flow: a default page, the tasks page, then two default pages. The
        // last page's handler clears isFirstRun before starting LaunchActivity, so the flag is
        // already false when the next screen starts.
        findViewById<ViewPager2>(R.id.onboarding_vp).adapter = OnboardingViewPagerAdapter(
            listOf<OnboardingPage>(
                OnboardingDefaultPage(
                    title = R.string.onb_title_first.asString(),
                    btnText = R.string.onb_btn_caption_first.asString(),
                    topImageRes = R.drawable.onb_title_background,
                    centralImageRes = R.drawable.onb_img_1,
                    onClick = goNextPage
                ),
                OnboardingTasksPage(
                    title = R.string.onb_title_second.asString(),
                    btnText = R.string.onb_btn_caption_second.asString(),
                    topImageRes = R.drawable.onb_title_background,
                    tasksToRewardList = tasks,
                    onClick = goNextPage
                ),
                OnboardingDefaultPage(
                    title = R.string.onb_title_third.asString(),
                    btnText = R.string.onb_btn_caption_third.asString(),
                    topImageRes = R.drawable.onb_title_background,
                    centralImageRes = R.drawable.onb_img_3,
                    onClick = goNextPage
                ),
                OnboardingDefaultPage(
                    title = R.string.onb_title_fourth.asString(),
                    btnText = R.string.onb_btn_caption_fourth.asString(),
                    topImageRes = R.drawable.onb_title_background,
                    centralImageRes = R.drawable.onb_img_4,
                    onClick = {
                        Timber.i("finish onboarding")
                        UserPreferences.isFirstRun.putBoolean(false)
                        safeStartActivity(Intent(this, LaunchActivity::class.java))
                        finish()
                    }
                )

            )
        )

        (findViewById<ScrollingPagerIndicator>(R.id.indicator))
            .attachToPager(findViewById<ViewPager2>(R.id.onboarding_vp))
    }

    private fun goNext(pager: ViewPager2) {
        // This moves one page forward, for example from index 0 to 1, and the property setter
        // scrolls smoothly. Only pages 0 to 2 call it, so it never moves past the last page.
        pager.currentItem += 1
    }
}
