/*
 * Hosts AccountFragment inside the shared activity_help layout, under the tag "ACCOUNT_FRAGMENT".
 */
package com.ixritec.common.gui.activities

import android.os.Bundle

import com.ixritec.common.R
import com.ixritec.common.gui.base.BaseActivity
import com.ixritec.common.gui.fragments.account.AccountFragment

class SignupActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores it and replacing it would discard that instance.
        if (savedInstanceState == null) {
            val transaction = supportFragmentManager.beginTransaction()
            val fragment = AccountFragment::class.java.getConstructor().newInstance()
            transaction.replace(R.id.container, fragment, "ACCOUNT_FRAGMENT")
            transaction.commit()
        }
    }
}
