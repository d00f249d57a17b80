package com.ixritec.common.network.models.withdrawal

import androidx.core.util.ObjectsCompat
import com.ixritec.common.network.models.profile.GiftCodeDto
import com.ixritec.common.network.models.profile.GiftCodeStatusDto
import com.ixritec.common.network.models.profile.PaySystemDto

class WithdrawalDto {
    var account: String? = null
    var giftCode: GiftCodeDto? = null
    var id: Long? = null
    var paymentInCurrency: Int? = null
    var processedTime: Long = 0
    var paySystem: PaySystemDto? = null
    var state: WithdrawalStateDto? = null

    var origin: String? = null
    var notReadyReason: NotReadyReasonDto? = null
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        other as WithdrawalDto
        // Equality needs id, account, paySystem and payment to be non-null, so two records missing
        // any of them never compare equal, not even with themselves as distinct objects. An EMPTY
        // gift code counts as none, on either side.
        return processedTime == other.processedTime &&
            id != null && id == other.id &&
            account != null && account == other.account &&
            paySystem != null && paySystem == other.paySystem &&
            (giftCode != null && giftCode == other.giftCode ||
                giftCode != null && giftCode!!.state == GiftCodeStatusDto.EMPTY && other.giftCode == null ||
                other.giftCode?.state == GiftCodeStatusDto.EMPTY && giftCode == null) &&
            paymentInCurrency != null && paymentInCurrency == other.paymentInCurrency &&
            state == other.state
    }

    override fun hashCode(): Int {
        // paySystem is left out of the hash; because equals still requires it to match, equal
        // objects still hash alike. An EMPTY gift code hashes as none.
        return ObjectsCompat.hash(id, account, giftCode?.takeIf { it.state != GiftCodeStatusDto.EMPTY }, paymentInCurrency, processedTime, state)
    }
}
