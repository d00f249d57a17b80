/*
 * Holds chest lottery info as a BaseResponse and flattens it into an Android Parcel; writeToParcel
 * writes the five fields in a fixed order, and the CREATOR companion reads them back in that same
 * order.
 */
package com.ixritec.common.network.models.chest

import android.os.Parcel
import android.os.Parcelable

import com.ixritec.common.network.models.base.BaseResponse

data class ChestInfoDto(
    var expense: Long,
    var jackpotWinRate: Double,
    var jackpotPayment: Long,
    var nextFreeLotteryAttempt: Long,
    var canAttempt: Boolean = false,
) : BaseResponse(), Parcelable {

    /**
     * Integer division drops the remainder, so a jackpotPayment of 12345 gives 123.
     */
    val jackpotPaymentValue: Long
        get() = jackpotPayment / 100

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(expense)
        parcel.writeDouble(jackpotWinRate)
        parcel.writeLong(jackpotPayment)
        parcel.writeLong(nextFreeLotteryAttempt)
        // The flag is stored as 1 or 0, and createFromParcel treats any nonzero int as true.
        parcel.writeInt(if (canAttempt) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ChestInfoDto> {

        override fun createFromParcel(parcel: Parcel): ChestInfoDto = ChestInfoDto(
            parcel.readLong(),
            parcel.readDouble(),
            parcel.readLong(),
            parcel.readLong(),
            parcel.readInt() != 0
        )

        override fun newArray(size: Int): Array<ChestInfoDto?> = arrayOfNulls(size)
    }
}
