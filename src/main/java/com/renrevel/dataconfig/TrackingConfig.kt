/*
 * Parcelable tracking settings made of five required values and two optional string ids, compared
 * and hashed by all seven. writeToParcel and CREATOR must keep the same field order: url,
 * sessionId, customerId, productId, productType, subscriberId, profileId.
 */
package com.renrevel.dataconfig

import android.os.Parcel
import android.os.Parcelable
import java.util.Objects

data class TrackingConfig(
        val url: String,
        val sessionId: String,
        val customerId: Int,
        val productId: Int,
        val productType: String,
        val subscriberId: String?,
        val profileId: String?
) : Parcelable {

	override fun equals(other: Any?): Boolean {
		return other is TrackingConfig
				&& url == other.url
				&& sessionId == other.sessionId
				&& customerId == other.customerId
				&& productId == other.productId
				&& productType == other.productType
				&& subscriberId == other.subscriberId
				&& profileId == other.profileId
	}

	override fun hashCode(): Int {
		return Objects.hash(url, sessionId, customerId, productId, productType, subscriberId, profileId)
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(url)
		parcel.writeString(sessionId)
		parcel.writeInt(customerId)
		parcel.writeInt(productId)
		parcel.writeString(productType)
		// Parcel.writeString accepts null, so the optional ids need no presence flag, and
		// readString returns null for them.
		parcel.writeString(subscriberId)
		parcel.writeString(profileId)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object {

		@JvmField
		val CREATOR = object : Parcelable.Creator<TrackingConfig> {
			override fun createFromParcel(parcel: Parcel): TrackingConfig {
				// The three required strings are asserted with !!. A parcel with a null in any of
				// those positions throws a NullPointerException instead of building the object.
				return TrackingConfig(
						parcel.readString()!!,
						parcel.readString()!!,
						parcel.readInt(),
						parcel.readInt(),
						parcel.readString()!!,
						parcel.readString(),
						parcel.readString()
				)
			}

			override fun newArray(size: Int): Array<TrackingConfig?> {
				return arrayOfNulls(size)
			}
		}

	}

}
