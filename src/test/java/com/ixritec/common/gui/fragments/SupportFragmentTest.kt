/*
 * Robolectric tests of the support and FAQ screens, each opened by name through SignedIn.screen.
 * The first follows the support buttons to a shown message, a mail chooser and the agreement page.
 * The second expands the first FAQ row and reads its answer.
 */
package com.ixritec.common.gui.fragments

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixritec.common.R
import com.ixritec.common.SignedIn.app
import com.ixritec.common.SignedIn.messages
import com.ixritec.common.SignedIn.screen
import com.ixritec.common.SignedIn.user
import com.ixritec.common.SignedIn.waitFor
import com.ixritec.common.config.BString
import com.ixritec.common.util.helpers.asString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SupportFragmentTest {
    @Test
    fun supportMailDialogAndAgreementPage() {
        user()
        val activity = screen("SUPPORT").get()
        activity.findViewById<View>(R.id.didnt_get_coins_btn).performClick()
        assertEquals(BString.didntGetCoinsTextString(), messages().last())

        activity.findViewById<View>(R.id.help_btn).performClick()
        // The mail app is reached through a chooser, so the mail intent is the EXTRA_INTENT of the
        // intent that was started.
        val mail = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(R.string.support_email.asString(), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())

        activity.findViewById<View>(R.id.agreement_link_tv).performClick()
        // Fragment transactions commit after the click returns, so the swap is awaited.
        waitFor { activity.supportFragmentManager.findFragmentById(R.id.container) is UserTermsFragment }
        assertEquals(R.string.main_base_user_agreement_label.asString(), activity.findViewById<TextView>(R.id.title_tv).text.toString())
        assertTrue(shadowOf(activity.findViewById<WebView>(R.id.root_wv)).lastLoadedUrl.endsWith("/lol/agreement"))
    }

    @Test
    fun faqQuestionsExpandToTheirAnswers() {
        val root = screen("FAQ").get().findViewById<ViewGroup>(R.id.help_root_ll)
        // The FAQ list is found as the last child of the root layout, not by id.
        val faq = root.getChildAt(root.childCount - 1) as RecyclerView
        fun first() = faq.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.sub_item_year)
        waitFor { first() != null }
        // Answers start collapsed.
        assertEquals(View.GONE, faq.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.sub_item).visibility)
        faq.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // isShown is true only when the view and every ancestor are visible, so this waits for the
        // row to expand.
        waitFor { first()?.isShown == true }
        assertEquals(BString.didntGetCoinsTextString(), first()!!.text.toString())
    }
}
