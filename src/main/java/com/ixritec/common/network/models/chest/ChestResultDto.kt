/*
 * Bundles an optional prize, lottery info and user balance. writeToParcel puts a presence marker
 * before each one, and CREATOR reads the markers in the same order, handing nested objects to
 * their own creators.
 */
package com.ixritec.common.network.models.chest

import android.os.Parcel
import android.os.Parcelable

import com.ixritec.common.network.models.base.BaseResponse

data class ChestResultDto(
    var prizeData: ChestPrizeDto? = null,
    var lotteryInfoData: ChestInfoDto? = null,
    var userBalance: Long? = null,
) : BaseResponse(), Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        prizeData?.run {
            parcel.writeInt(1)
            // The prize's fields go straight into this parcel, so reading must call
            // ChestPrizeDto.createFromParcel at this exact point.
            writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)

        lotteryInfoData?.run {
            parcel.writeInt(1)
            writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)

        userBalance?.run {
            parcel.writeInt(1)
            parcel.writeLong(this)
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ChestResultDto> {
        /**
         * With no prize, the stream opens with 0 and then 1, so the info marker is read right
         * after the first marker.
         */
        override fun createFromParcel(parcel: Parcel) = ChestResultDto(
            if (parcel.readInt() != 0) ChestPrizeDto.createFromParcel(parcel) else null,
            if (parcel.readInt() != 0) ChestInfoDto.createFromParcel(parcel) else null,
            if (parcel.readInt() != 0) parcel.readLong() else null
        )

        override fun newArray(size: Int): Array<ChestResultDto?> = arrayOfNulls(size)
    }
}
