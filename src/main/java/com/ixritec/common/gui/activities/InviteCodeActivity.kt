/*
 * Collects a referral code on a small entry screen and hands it back to the calling activity as a
 * result. A non-blank entry returns RESULT_OK with the text under the "refCode" extra, and cancel
 * returns RESULT_CANCELED with an empty intent; both finish the activity. A blank entry only shows
 * an error dialog and keeps the screen open.
 */
package com.ixritec.common.gui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.ixritec.common.R
import com.ixritec.common.config.BString
import com.ixritec.common.config.uifc.UIFlavorConfig
import com.ixritec.common.gui.base.BaseActivity
import com.ixritec.common.gui.util.dialogs.showAnyErrorDialog
import com.ixritec.common.util.helpers.asString

import timber.log.Timber

class InviteCodeActivity : BaseActivity(), View.OnKeyListener {
    companion object {
        val TAG = InviteCodeActivity::class.java.name
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Flavor UI configs are queued here and applied to the root view at the end of onCreate,
        // once the layout exists.
        uifcs.addAll(UIFlavorConfig.inviteCodeUifc)
        Timber.i(TAG, "onCreate")

        setContentView(R.layout.refcode_enter_dialog)

        (findViewById<TextView>(R.id.refCodeTipLabel)).text = BString.refcodeTipString()

        findViewById<Button>(R.id.refCodeBtn).setOnClickListener {
            val refcode = findViewById<EditText>(R.id.refCode).text.toString()
            // Whitespace-only input counts as blank, but accepted text is passed on untrimmed, so
            // " ab " comes back with its spaces.
            if (refcode.isBlank()) {
                showAnyErrorDialog(
                    R.string.enter_code_empty_invite_code_failure_message.asString()
                )
                return@setOnClickListener
            }

            this@InviteCodeActivity.saveReferral()
        }

        findViewById<Button>(R.id.refCodeCancelBtn).setOnClickListener {
            setResult(Activity.RESULT_CANCELED, Intent())
            finish()
        }

        findViewById<View>(R.id.enter_code_root_cl)?.run {
            applyUifcs(this@InviteCodeActivity, this, savedInstanceState)
        }
    }

    private fun saveReferral() {
        val intent = Intent()
        val refcode = findViewById<EditText>(R.id.refCode).editableText.toString()
        intent.putExtra("refCode", refcode)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onStart() {
        Timber.i(TAG, "onStart")
        super.onStart()
    }

    override fun onStop() {
        Timber.i(TAG, "onStop")
        super.onStop()
    }

    override fun onDestroy() {
        Timber.i(TAG, "onDestroy")
        super.onDestroy()
    }

    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        Timber.d(TAG, "onKey? keyCode=$keyCode")

        // Returning false leaves every key event unconsumed, so normal handling goes on; the
        // listener only logs the key code.
        return false
    }

}
