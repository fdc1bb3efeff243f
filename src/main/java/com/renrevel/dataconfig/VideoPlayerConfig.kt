/*
 * Holds everything needed to start playback of one item and carries it between Android components
 * as a Parcelable. writeToParcel flattens the fields in a fixed order, and ParcelCreator reads
 * them back in that same order, so the two methods must change together. Nullable scalars travel
 * as a 0/1 presence flag, followed by the value only when the flag is 1. Equality and hashing are
 * overridden so that rating never affects comparisons, and CREATOR exposes the reader to the
 * Android framework.
 */
package com.renrevel.dataconfig

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import player.core.DataSourceDescription.StreamType

/**
 * headers is always present, even if empty, while externalSubtitles and advisors may be null; the
 * parcel format keeps null distinct from empty for all three.
 */
data class VideoPlayerConfig(
    val title: String,
    val subtitle: String?,
    val description: String?,
    val durationSec: Int,
    val file: String?,

    val mimeType: StreamType?,

    val type: String?,
    val drm: String?,
    val vmapUrl: String?,
    val image: String?,

    val headers: HashMap<String, String>,
    val externalSubtitles: HashMap<String, Uri>?,

    val sessionUid: String,
    val startTime: Long?,
    val dvrWindow: Long?,
    val chromecastAvailable: Boolean,
    val rating: Int?,
    val advisors: List<String>?,
    val serverTimeBaseTimestampMs: Long,
    val liveStartTimeMillisSinceEpoch: Long?
) : Parcelable {
    override fun describeContents() = 0

    // rating is not part of equality
    override fun equals(other: Any?): Boolean {
        return other is VideoPlayerConfig &&
                title == other.title &&
                subtitle == other.subtitle &&
                description == other.description &&
                durationSec == other.durationSec &&
                file == other.file &&
                mimeType == other.mimeType &&
                type == other.type &&
                drm == other.drm &&
                vmapUrl == other.vmapUrl &&
                image == other.image &&
                headers == other.headers &&
                externalSubtitles == other.externalSubtitles &&
                sessionUid == other.sessionUid &&
                startTime == other.startTime &&
                dvrWindow == other.dvrWindow &&
                chromecastAvailable == other.chromecastAvailable &&
                advisors == other.advisors &&
                serverTimeBaseTimestampMs == other.serverTimeBaseTimestampMs &&
                liveStartTimeMillisSinceEpoch == other.liveStartTimeMillisSinceEpoch
    }

    /**
     * Hashes a subset of the fields that equals compares: rating and dvrWindow are absent. Two
     * configs that differ only in dvrWindow therefore share a hash yet are unequal, which still
     * keeps equal objects hashing alike.
     */
    override fun hashCode(): Int {
        return java.util.Objects.hash(
            title,
            subtitle,
            description,
            durationSec,
            file,
            type,
            mimeType,
            drm,
            vmapUrl,
            image,
            headers,
            externalSubtitles,
            sessionUid,
            startTime,
            chromecastAvailable,
            advisors,
            serverTimeBaseTimestampMs,
            liveStartTimeMillisSinceEpoch
        )
    }

    /**
     * The field order here is the wire format. createFromParcel reads the same sequence, so
     * adding, removing or reordering one write without the matching read shifts every later value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(title)
        writeString(subtitle)
        writeString(description)
        writeInt(durationSec)
        writeString(file)
        // The enum travels as its constant name behind a flag: a non-null value writes 1 and then
        // the name, while null writes only 0.
        mimeType.let {
            if (it == null) writeInt(0)
            else {
                writeInt(1)
                writeString(it.name)
            }
        }
        writeString(type)
        writeString(drm)
        writeString(vmapUrl)
        writeString(image)
        // The map is written as its size followed by alternating keys and values, so two entries
        // produce 2, k1, v1, k2, v2.
        writeInt(headers.size)
        headers.forEach { (key, value) ->
            writeString(key)
            writeString(value)
        }
        // The flag comes first, then the size, then label/Uri pairs. Each Uri goes through
        // writeParcelable, so the reader needs a class loader to rebuild it.
        externalSubtitles.let {
            if (it == null)
                writeInt(0)
            else {
                writeInt(1)
                writeInt(it.size)
                it.forEach { (label: String, uri: Uri) ->
                    writeString(label)
                    writeParcelable(uri, flags)
                }
            }
        }
        writeString(sessionUid)
        startTime.let {
            if (it == null) writeInt(0)
            else {
                writeInt(1)
                writeLong(it)
            }
        }
        dvrWindow.let {
            if (it == null) writeInt(0)
            else {
                writeInt(1)
                writeLong(it)
            }
        }

        // The boolean is encoded as 1 or 0 because the reader treats any non-zero int as true.
        writeInt(if (chromecastAvailable) 1 else 0)
        rating.let {
            if (it == null) writeInt(0)
            else {
                writeInt(1)
                writeInt(it)
            }
        }
        // writeStringList records null as a -1 length, which createStringArrayList turns back into
        // null, so advisors needs no separate presence flag.
        writeStringList(advisors)
        writeLong(serverTimeBaseTimestampMs)
        liveStartTimeMillisSinceEpoch.let {
            if (it == null) writeInt(0)
            else {
                writeInt(1)
                writeLong(it)
            }
        }
    }

    /**
     * Rebuilds a config by consuming values in exactly the order writeToParcel produced them.
     */
    class ParcelCreator : Parcelable.Creator<VideoPlayerConfig> {
        override fun createFromParcel(parcel: Parcel) = with(parcel) {
            // title and sessionUid are non-null properties, so their strings are asserted with !!
            // and a null in the parcel throws. mimeType relies on StreamType.valueOf, which throws
            // IllegalArgumentException if the stored name matches no constant.
            VideoPlayerConfig(
                title = readString()!!,
                subtitle = readString(),
                description = readString(),
                durationSec = readInt(),
                file = readString(),
                mimeType = if (readInt() == 0) null else StreamType.valueOf(readString()!!),
                type = readString(),
                drm = readString(),
                vmapUrl = readString(),
                image = readString(),
                headers = readInt().let { count ->
                    HashMap<String, String>(count).apply {
                        // Each iteration consumes one key string and then one value string,
                        // mirroring the pair order that was written.
                        for (i in 0 until count) {
                            put(readString()!!, readString()!!)
                        }
                    }
                },
                externalSubtitles = if (readInt() == 0) null else readInt().let { count ->
                    HashMap<String, Uri>(count).apply {
                        for (i in 0 until count) {
                            // This class's own class loader is passed so that readParcelable can
                            // instantiate the stored Uri.
                            put(readString()!!, readParcelable<Uri>(VideoPlayerConfig::class.java.classLoader)!!)
                        }
                    }
                },
                sessionUid = readString()!!,
                startTime = if (readInt() == 0) null else readLong(),
                dvrWindow = if (readInt() == 0) null else readLong(),
                chromecastAvailable = readInt() != 0,
                rating = if (readInt() == 0) null else readInt(),
                advisors = createStringArrayList(),
                serverTimeBaseTimestampMs = readLong(),
                liveStartTimeMillisSinceEpoch = if (readInt() == 0) null else readLong()
            )
        }

        /**
         * Required by Parcelable.Creator; every slot of the returned array starts as null.
         */
        override fun newArray(size: Int): Array<out VideoPlayerConfig?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoPlayerConfig> = ParcelCreator()
    }
}
