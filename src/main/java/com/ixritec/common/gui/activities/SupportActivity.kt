/*
 * Hosts SupportFragment inside the shared activity_help layout, under the tag "SUPPORT".
 */
package com.ixritec.common.gui.activities

import android.os.Bundle

import com.ixritec.common.R
import com.ixritec.common.gui.base.BaseActivity
import com.ixritec.common.gui.fragments.SupportFragment

class SupportActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        // The fragment is added only on a fresh start, so one restored after recreation is kept
        // rather than replaced.
        if (savedInstanceState == null) {
            val transaction = supportFragmentManager.beginTransaction()
            val fragment = SupportFragment::class.java.getConstructor().newInstance()
            transaction.replace(R.id.container, fragment, "SUPPORT")
            transaction.commit()
        }
    }

}
