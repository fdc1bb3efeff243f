/*
 * Parcelable pair of optional ints, automaticAcceptanceOffset and creditsTime, compared and hashed
 * by both fields. In the parcel, each field is an int flag (0 for null, 1 for present) followed by
 * the value only when present.
 */
package com.renrevel.dataconfig

import android.os.Parcel
import android.os.Parcelable
import java.util.Objects

data class NextEpisodeConfig(
		val automaticAcceptanceOffset: Int?,
		val creditsTime: Int?
) : Parcelable {

	override fun equals(other: Any?): Boolean {
		return other is NextEpisodeConfig
				&& automaticAcceptanceOffset == other.automaticAcceptanceOffset
				&& creditsTime == other.creditsTime
	}

	override fun hashCode(): Int {
		return Objects.hash(automaticAcceptanceOffset, creditsTime)
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		if (automaticAcceptanceOffset == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(automaticAcceptanceOffset)
		}

		if (creditsTime == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(creditsTime)
		}
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object {
		@JvmField
		val CREATOR = object : Parcelable.Creator<NextEpisodeConfig> {
			override fun createFromParcel(parcel: Parcel): NextEpisodeConfig {
				// Kotlin evaluates arguments left to right, so the first flag-value pair fills
				// automaticAcceptanceOffset and the second fills creditsTime. For example, (null,
				// 30) is written as 0, 1, 30 and reads back as null, then 30.
				return NextEpisodeConfig(
						parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
						parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() }
				)
			}

			override fun newArray(size: Int): Array<NextEpisodeConfig?> {
				return arrayOfNulls(size)
			}
		}
	}
}
