/*
 * Parcelable triple of optional ints (startTime, endTime, duration), compared and hashed by all
 * three, with a check for any absent value. Each field goes into the parcel as an int flag, 0 for
 * null and 1 for present, followed by the value only when present. CREATOR reads the three pairs
 * back in the same order.
 */
package com.renrevel.dataconfig

import android.os.Parcel
import android.os.Parcelable
import java.util.Objects

data class SkipIntroConfig(
		val startTime: Int?,
		val endTime: Int?,
		val duration: Int?
) : Parcelable {

	/**
	 * True when at least one of the three is null; for example, (10, null, 25) gives true.
	 */
	fun hasMissingValue(): Boolean {
		return listOf(startTime,endTime,duration).any{it == null}
	}

	override fun equals(other: Any?): Boolean {
		return other is SkipIntroConfig
				&& startTime == other.startTime
				&& endTime == other.endTime
				&& duration == other.duration
	}

	override fun hashCode(): Int {
		return Objects.hash(startTime, endTime, duration)
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		// For example, (10, null, 25) is written as 1, 10, 0, 1, 25.
		if (startTime == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(startTime)
		}

		if (endTime == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(endTime)
		}

		if (duration == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(duration)
		}
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object {
		@JvmField
		val CREATOR = object : Parcelable.Creator<SkipIntroConfig> {
			override fun createFromParcel(parcel: Parcel): SkipIntroConfig {
				return SkipIntroConfig(
						parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
						parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
						parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() }
				)
			}

			override fun newArray(size: Int): Array<SkipIntroConfig?> {
				return arrayOfNulls(size)
			}
		}
	}
}
