/*
 * Hosts a single fragment chosen by the "TAG" string extra of the launching intent. A map pairs
 * each tag with a factory. onCreate looks the tag up, builds the fragment, merges the remaining
 * intent extras into its arguments, and places it in the container under that tag. A missing or
 * unknown tag leaves the container empty.
 */
package com.ixritec.common.gui.activities

import android.os.Bundle
import com.ixritec.common.R
import com.ixritec.common.config.uifc.faq.HelpFaqUifc
import com.ixritec.common.gui.base.BaseActivity
import com.ixritec.common.gui.base.BaseFragment
import com.ixritec.common.gui.fragments.BonusCodeFragment
import com.ixritec.common.gui.fragments.ChestFragment
import com.ixritec.common.gui.fragments.CashbackFragment
import com.ixritec.common.gui.fragments.CybersportFragment
import com.ixritec.common.gui.fragments.EnterCodeFragment
import com.ixritec.common.gui.fragments.EventsFragment
import com.ixritec.common.gui.fragments.OfferwallsFragment
import com.ixritec.common.gui.fragments.SupportFragment
import com.ixritec.common.gui.fragments.UserTermsFragment
import com.ixritec.common.gui.fragments.account.AccountFragment
import com.ixritec.common.util.withArgs

class FragmentActivity : BaseActivity() {
    /**
     * Factories are lambdas, so only the chosen fragment is built. "FAQ" reuses SupportFragment
     * with an added uifc. "PRIVACY" and "USER_AGREEMENT" differ only in the IS_PRIVACY argument.
     */
    private val fragmentsTags = hashMapOf<String, () -> BaseFragment>(
        "ACCOUNT_FRAGMENT" to { AccountFragment() },
        "EVENTS" to { EventsFragment() },
        "CHEST" to { ChestFragment() },
        "BONUS_CODE" to { BonusCodeFragment() },
        "CYBERSPORT" to { CybersportFragment.create() },
        "CASHBACK" to { CashbackFragment.create() },
        "SUPPORT" to { SupportFragment() },
        "FAQ" to { SupportFragment().apply { addUifc(HelpFaqUifc()) } },
        "PRIVACY" to { UserTermsFragment::class.java.getConstructor().newInstance().withArgs(UserTermsFragment.IS_PRIVACY to true) },
        "USER_AGREEMENT" to { UserTermsFragment::class.java.getConstructor().newInstance().withArgs(UserTermsFragment.IS_PRIVACY to false) },
        "OFFERWALLS" to { OfferwallsFragment.create() },
        "ENTER_BONUS_CODE" to { EnterCodeFragment() }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment)

        // This is null when there are no extras or no "TAG" entry.
        val tag = intent.extras?.getString("TAG")
        // Removed from the intent itself, so the fragment arguments lack "TAG".
        intent.removeExtra("TAG")
        // Matching the key over the entries works like a map lookup. A null tag matches no entry.
        fragmentsTags.entries.firstOrNull { it.key == tag }?.let { (key, value) ->
            if (savedInstanceState == null) {
                // The key becomes the fragment tag. For example, "PRIVACY" builds
                // UserTermsFragment with IS_PRIVACY true. Because the extras are put in
                // afterwards, an extra with that same key would replace it.
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container, value().also {
                        // The intent extras are added to the arguments the entry gave the fragment.
                        it.arguments = (it.arguments ?: Bundle()).apply { intent.extras?.let { extras -> putAll(extras) } }
                    }, key)
                    .commit()
            }
        }
    }
}
