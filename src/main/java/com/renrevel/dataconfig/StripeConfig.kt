/*
 * Parcelable value of four ints and a URL string, compared and hashed by all five fields. The
 * fields go into the parcel without presence flags, in the order height, width, interval, count,
 * url. CREATOR reads them back in that same order, so both sides must change together.
 */
package com.renrevel.dataconfig

import android.os.Parcel
import android.os.Parcelable
import java.util.Objects

data class StripeConfig(
		val stripeHeight: Int,
		val stripeWidth: Int,
		val interval: Int,
		val count: Int,
		val url: String
) : Parcelable {
    override fun equals(other: Any?): Boolean {
        return other is StripeConfig
                && stripeHeight == other.stripeHeight
                && stripeWidth == other.stripeWidth
                && interval == other.interval
                && count == other.count
                && url == other.url
    }

    override fun hashCode(): Int {
        return Objects.hash(stripeHeight, stripeWidth, interval, count, url)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(stripeHeight)
        parcel.writeInt(stripeWidth)
        parcel.writeInt(interval)
        parcel.writeInt(count)
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

	companion object {
		@JvmField
		val CREATOR = object : Parcelable.Creator<StripeConfig> {
			override fun createFromParcel(parcel: Parcel): StripeConfig {
				// writeToParcel always writes a non-null url. A parcel holding a null string at
				// that position makes the !! throw a NullPointerException.
				return StripeConfig(
						parcel.readInt(),
						parcel.readInt(),
						parcel.readInt(),
						parcel.readInt(),
						parcel.readString()!!
				)
			}

			override fun newArray(size: Int): Array<StripeConfig?> {
				return arrayOfNulls(size)
			}
		}
	}
}
