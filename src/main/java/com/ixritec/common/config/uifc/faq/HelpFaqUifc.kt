/*
 * Builds the support screen's FAQ as a RecyclerView of expandable question-and-answer rows
 * followed by action rows, then hides the usual help content and user info and adds the list to
 * the help root. Questions and answers come from two parallel lists that get the same insertions
 * and additions, so entries pair up by index. The last action row hides the list and shows the
 * help content, leaving the list attached but hidden.
 */
package com.ixritec.common.config.uifc.faq

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.ixritec.common.R
import com.ixritec.common.config.AppConfig
import com.ixritec.common.config.BString
import com.ixritec.common.config.uifc.IUiFlavorConfigurable
import com.ixritec.common.gui.fragments.SupportFragment
import com.ixritec.common.util.helpers.asPx
import com.ixritec.common.util.helpers.asString
import com.ixritec.common.util.helpers.asStringArray
import com.ixritec.common.util.helpers.hide
import com.ixritec.common.util.helpers.show

class HelpFaqUifc : IUiFlavorConfigurable {

  /**
   * Apply flavor-specific faq config
   */
  override fun applyFlavorUiConfig(activity: Activity, view: View, savedInstanceState: Bundle?) {
    val faqRv = RecyclerView(view.context).apply {
      id = View.generateViewId()

      layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT).apply {
        // This resolves to the RecyclerView's setPadding, because the layout params object has no
        // such method, so the list itself gets horizontal padding.
        setPadding(12.asPx(), 0, 12.asPx(), 0)
      }
      layoutManager = LinearLayoutManager(activity)
      (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
      setHasFixedSize(true)
    }

    // Items are built before the list is added to the view, and the last action row captures both
    // the root view and this list.
    faqRv.adapter = FaqAdapter(getFaqItems(activity, view, faqRv))

    view.setFaqState(faqRv)
  }

  private fun getFaqItems(
    activity: Activity, view: View, faqRv: RecyclerView
  ): MutableList<FaqItem> {
    // Both inserts go to index 0, so the last one ends up first: with codes withdrawal on and the
    // array [A, B], the questions become [currency, code, A, B]. The answers block repeats the
    // same order.
    val questions = asStringArray(R.array.support_faq_questions).toMutableList().apply {
      if (AppConfig.hasCodesWithdrawal) {
        add(0, BString.didntGetCode())
      }
      add(0, BString.didntGetCurrency())
    }
    val answers = asStringArray(R.array.support_faq_answers).toMutableList().apply {
      if (AppConfig.hasCodesWithdrawal) {
        add(0, asString(R.string.support_didnt_get_code_message))
      }
      add(0, BString.didntGetCoinsTextString())
    }

    // The adjoe entry is appended to both lists only when a multiplier is set, so it always
    // follows the array items.
    AppConfig.adjoeMultiplier?.let {
      questions.add(asString(R.string.support_faq_adjoe_how_much_could_get_question))
      answers.add(BString.adjoeWarningText(it))
    }

    // Pairs each question with the answer at the same index, so answers needs at least as many
    // entries as questions or the lookup throws.
    val faqItems = questions.mapIndexed<String, FaqItem> { index, question ->
      FaqExpandedItem(
        title = question,
        answer = answers[index]
      )
    }.toMutableList()

    // If the activity is not an AppCompatActivity, the three fragment-based action rows do nothing
    // when tapped.
    val appCompatActivity = activity as? AppCompatActivity

    // The first fragment is looked up at tap time and used only if it is a SupportFragment.
    faqItems.add(FaqActionItem(R.string.support_payouts_history) {
      (appCompatActivity?.supportFragmentManager?.fragments?.get(0) as? SupportFragment)?.showEventsFragment()
    })

    faqItems.add(FaqActionItem(R.string.main_base_user_agreement_label) {
      (appCompatActivity?.supportFragmentManager?.fragments?.get(0) as? SupportFragment)?.showAgreement()
    })

    faqItems.add(FaqActionItem(R.string.main_base_privacy_policy_label) {
      (appCompatActivity?.supportFragmentManager?.fragments?.get(0) as? SupportFragment)?.showPrivacyPolicy()
    })

    // Only this row switches to the write-support state, on the same root view.
    faqItems.add(FaqActionItem(R.string.main_menu_help_title) {
      view.setWriteSupportState(faqRv)
    })
    return faqItems
  }


  /**
   * Set views when help is opened
   */
  private fun View.setFaqState(faqRv: RecyclerView) {
    findViewById<LinearLayout>(R.id.help_content_ll).hide()
    findViewById<LinearLayout>(R.id.user_info_ll).hide()
    findViewById<LinearLayout>(R.id.help_root_ll).addView(faqRv)
  }

  /**
   * Set views when help send message is opened
   */
  private fun View.setWriteSupportState(faqRv: RecyclerView) {
    findViewById<LinearLayout>(R.id.help_content_ll).show()
    findViewById<Button>(R.id.events_btn).hide()
    findViewById<Button>(R.id.didnt_get_coins_btn).hide()
    findViewById<Button>(R.id.didnt_get_codes_btn).hide()
    // The list is hidden rather than removed, so the FAQ items are kept.
    faqRv.hide()
  }
}
