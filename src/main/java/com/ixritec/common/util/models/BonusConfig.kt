/*
 * Holds nullable bonus amounts and a referrer completion percent, each defaulting to zero.
 */
package com.ixritec.common.util.models

data class BonusConfig(
    var referrerInviteBonus       : Long? = 0,
    var referralInviteBonus       : Long? = 0,
    var registrationBonus         : Long? = 0,
    var withdrawalBonus           : Long? = 0,
    var referrerCompletionPercent : Long? = 0,
)
