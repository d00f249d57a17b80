/*
 * Feeds a ViewPager2 from a fixed list of OnboardingPage values. getItemViewType picks a layout
 * for each page kind and onCreateViewHolder inflates that layout. onBindViewHolder fills the
 * shared title and button, then either the central image or the task rows.
 */
package com.ixritec.common.gui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixritec.common.R
import com.ixritec.common.gui.adapters.models.OnboardingDefaultPage
import com.ixritec.common.gui.adapters.models.OnboardingPage
import com.ixritec.common.gui.adapters.models.OnboardingTasksPage

/**
 * One ViewPager2 page per OnboardingPage: a picture page or a list of tasks with their rewards.
 */
class OnboardingViewPagerAdapter(private val pages: List<OnboardingPage>) :
    RecyclerView.Adapter<OnboardingViewPagerAdapter.PageHolder>() {

    class PageHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount() = pages.size

    /**
     * The layout id doubles as the view type, so onCreateViewHolder can inflate it directly. The
     * when has no else, which compiles only while these two types cover every OnboardingPage.
     */
    override fun getItemViewType(position: Int) = when (pages[position]) {
        is OnboardingDefaultPage -> R.layout.item_onboarding_default
        is OnboardingTasksPage -> R.layout.item_onboarding_tasks
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        PageHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: PageHolder, position: Int) {
        val view = holder.itemView
        when (val page = pages[position]) {
            is OnboardingDefaultPage -> {
                bindCommon(view, page.title, page.btnText, page.topImageRes, page.onClick)
                view.findViewById<ImageView>(R.id.onb_image_iv).setImageResource(page.centralImageRes)
            }
            is OnboardingTasksPage -> {
                bindCommon(view, page.title, page.btnText, page.topImageRes, page.onClick)
                val tasks = view.findViewById<LinearLayout>(R.id.onb_tasks_ll)
                // Holders are reused across pages, so task rows from an earlier bind are cleared
                // before this page's rows are added.
                tasks.removeAllViews()
                // Each pair becomes one row of task text and reward text, in list order.
                page.tasksToRewardList.forEach { (task, reward) ->
                    val row = LayoutInflater.from(view.context).inflate(R.layout.item_onboarding_task, tasks, false)
                    row.findViewById<TextView>(R.id.onb_task_tv).text = task
                    row.findViewById<TextView>(R.id.onb_reward_tv).text = reward
                    tasks.addView(row)
                }
            }
        }
    }

    /**
     * Both page kinds use this. The top image becomes the title's background. The click listener
     * is set on every bind, so a reused holder runs the current page's onClick.
     */
    private fun bindCommon(view: View, title: String, btnText: String, topImageRes: Int, onClick: () -> Unit) {
        view.findViewById<TextView>(R.id.onb_title_tv).apply {
            text = title
            setBackgroundResource(topImageRes)
        }
        view.findViewById<Button>(R.id.onb_next_btn).apply {
            text = btnText
            setOnClickListener { onClick() }
        }
    }
}
