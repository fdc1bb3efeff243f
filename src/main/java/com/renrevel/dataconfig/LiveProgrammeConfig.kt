/*
 * Parcelable value holding a title, a duration in seconds and an optional live start time. The
 * optional Long travels as an int presence flag, followed by the value only when it is present.
 * CREATOR reads the fields in exactly the order they are written.
 */
package com.renrevel.dataconfig

import android.os.Parcel
import android.os.Parcelable

data class LiveProgrammeConfig(
    val title: String,
    val durationSec: Int,
    val liveStartTimeMillisSinceEpoch: Long?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeInt(durationSec)

        // For example, a start of 5000 writes 1 and then 5000, while null writes only 0. On read,
        // a 0 flag yields null without consuming a long.
        if (liveStartTimeMillisSinceEpoch == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(liveStartTimeMillisSinceEpoch)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<LiveProgrammeConfig> {
            override fun createFromParcel(parcel: Parcel): LiveProgrammeConfig {
                return LiveProgrammeConfig(
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readInt().takeIf { it != 0 }?.let { parcel.readLong() }
                )
            }

            override fun newArray(size: Int): Array<LiveProgrammeConfig?> {
                return arrayOfNulls(size)
            }
        }
    }
}
