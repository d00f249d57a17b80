/*
 * Holds the account screen's layout resource and its title, which is looked up again on each read.
 * It also maps message keys to the ids of the views that show those messages.
 */
package com.ixritec.common.gui.fragments.account

import com.ixritec.common.R
import com.ixritec.common.util.helpers.asString

object AccountFragmentConfig {
    val layoutRes = R.layout.account
    val titleText: String get() = R.string.main_menu_account_title.asString()
    val keyBindsMap: Map<String, Int> =
        hashMapOf(
            "message.withdrawal_warning" to gift.freecards.lol.R.id.tvTransferInfo,
            "message.withdrawal_instruction" to gift.freecards.lol.R.id.instructionTv,
            "message.withdrawal_condition" to gift.freecards.lol.R.id.withdrawInfoTv
        )
}
