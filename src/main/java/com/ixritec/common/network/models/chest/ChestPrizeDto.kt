/*
 * Carries a prize name and an optional payment through an Android Parcel, with CREATOR reading the
 * fields in writeToParcel's order.
 */
package com.ixritec.common.network.models.chest

import android.os.Parcel
import android.os.Parcelable

import com.ixritec.common.network.models.base.BaseResponse

data class ChestPrizeDto(
    var name: String? = null,
    var payment: Long? = null,
) : BaseResponse(), Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        // A null payment writes only a 0 marker; otherwise a 1 comes before the long, so the
        // reader knows whether a long follows.
        payment?.run {
            parcel.writeInt(1)
            parcel.writeLong(this)
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ChestPrizeDto> {
        override fun createFromParcel(parcel: Parcel) = ChestPrizeDto(
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readLong() else null
        )

        override fun newArray(size: Int): Array<ChestPrizeDto?> = arrayOfNulls(size)
    }
}
