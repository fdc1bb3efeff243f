/*
 * Describes one playable source: its stream URI, DRM setup, ad tag, subtitles, stream type and
 * live or timeshift settings. Builder collects optional values and build fills defaults for the
 * unset ones, requiring only sourceUri. equals and hashCode are written out because the generated
 * versions would compare drmKeySetId by array identity; here they compare its bytes.
 */
package player.core

import android.net.Uri
import com.google.android.exoplayer2.offline.StreamKey
import player.dash.manifest.UtcTimingSource
import java.util.Date
import java.util.Objects

/**
 * liveTimeSource is the only var and is part of both equals and hashCode, so it must not change
 * while an instance is a key in a hashed collection.
 */
data class DataSourceDescription(
    val sourceUri: Uri
    , val drmUri: Uri
    , val drmScheme: DrmScheme
    , val drmKeySetId: ByteArray?
    , val adTagUri: Uri?
    , val mediaId: String?
    , val customCacheKey: String?
    , val streamKeys: List<StreamKey>?
    , val drmLicenseRequestHeaders: Map<String, String>?
    , val drmMultiSession: Boolean
    , val subtitles: Map<String, Uri>
    , val mimeType: SubtitleType
    , val defaultVideoMimeType: StreamType
    , val liveDelay: Pair<Long, Boolean>?
    , var liveTimeSource: UtcTimingSource?
    , val timeshiftDvrWindow: Long?
    , val timeshiftStartTime: Date?
) {
    // drmKeySetId is compared by content
    override fun equals(other: Any?): Boolean {
        // contentEquals is called on nullable arrays and is true when both are null. It is also
        // true when both hold the same bytes, whether or not they are the same array.
        return other is DataSourceDescription
                && sourceUri == other.sourceUri
                && drmUri == other.drmUri
                && drmScheme == other.drmScheme
                && drmKeySetId.contentEquals(other.drmKeySetId)
                && adTagUri == other.adTagUri
                && mediaId == other.mediaId
                && customCacheKey == other.customCacheKey
                && streamKeys == other.streamKeys
                && drmLicenseRequestHeaders == other.drmLicenseRequestHeaders
                && drmMultiSession == other.drmMultiSession
                && subtitles == other.subtitles
                && mimeType == other.mimeType
                && defaultVideoMimeType == other.defaultVideoMimeType
                && liveDelay == other.liveDelay
                && liveTimeSource == other.liveTimeSource
                && timeshiftDvrWindow == other.timeshiftDvrWindow
                && timeshiftStartTime == other.timeshiftStartTime
    }

    override fun hashCode(): Int {
        // contentHashCode gives 0 for a null array and the same value for equal byte contents,
        // keeping hashCode consistent with equals.
        return Objects.hash(
            sourceUri, drmUri, drmScheme, drmKeySetId.contentHashCode(), adTagUri, mediaId, customCacheKey,
            streamKeys, drmLicenseRequestHeaders, drmMultiSession, subtitles, mimeType, defaultVideoMimeType,
            liveDelay, liveTimeSource, timeshiftDvrWindow, timeshiftStartTime
        )
    }

    @Suppress("unused")
    enum class DrmScheme {
        WIDEVINE, CLEARKEY
    }

    enum class SubtitleType {
        VTT, XSSA, TTML, UNKNOWN
    }

    enum class StreamType {
        DASH, MP4, HLS
    }

    /**
     * A builder class for creating instances of [DataSourceDescription].
     */
    class Builder {
        /**
         * Every field starts null, so build can tell which values were never set. Only some of
         * them get a default there; the rest stay null in the result.
         */
        private var sourceUri: Uri? = null
        private var drmUri: Uri? = null
        private var drmScheme: DrmScheme? = null
        private var drmKeySetId: ByteArray? = null
        private var adTagUri: Uri? = null
        private var mediaId: String? = null
        private var customCacheKey: String? = null
        private var streamKeys: List<StreamKey>? = null
        private var drmLicenseRequestHeaders: Map<String, String>? = null
        private var drmMultiSession: Boolean? = null
        private var subtitles: Map<String, Uri>? = null
        private var subtitleType: SubtitleType? = null
        private var streamType: StreamType? = null
        private var liveDelay: Pair<Long, Boolean>? = null
        private var liveTimeSource: UtcTimingSource? = null
        private var timeshiftDvrWindow: Long? = null
        private var timeshiftStartTime: Date? = null

        fun getSourceUri(): Uri? {
            return sourceUri
        }
        fun setSourceUri(sourceUri: Uri?) {
            this.sourceUri = sourceUri
        }

        fun getAdTagUri(): Uri? {
            return adTagUri
        }

        fun setDrmUri(drmUri: Uri?) {
            this.drmUri = drmUri
        }

        fun setSubtitles(subtitles: Map<String, Uri>?) {
            this.subtitles = subtitles
        }

        fun setDrmLicenseRequestHeaders(drmLicenseRequestHeaders: Map<String, String>?) {
            this.drmLicenseRequestHeaders = drmLicenseRequestHeaders
        }

        fun setAdTagUri(adTagUri: Uri?) {
            this.adTagUri = adTagUri
        }

        fun setStreamType(streamType: StreamType?) {
            this.streamType = streamType
        }

        fun setSubtitleType(subtitleType: SubtitleType?) {
            this.subtitleType = subtitleType
        }

        fun setTimeshiftDvrWindow(timeshiftDvrWindow: Long?) {
            this.timeshiftDvrWindow = timeshiftDvrWindow
        }

        /**
         * Builds an instance of [DataSourceDescription].
         *
         * @return The built instance of [DataSourceDescription].
         * @throws NullPointerException if sourceUri is not provided.
         */
        fun build(): DataSourceDescription {
            // The Builder's subtitleType goes into the mimeType field and streamType into
            // defaultVideoMimeType. For example, a builder with only sourceUri set yields drmUri
            // Uri.EMPTY, WIDEVINE, drmMultiSession false, no subtitles, UNKNOWN subtitle type and
            // DASH. A missing sourceUri throws NullPointerException with the given message.
            return DataSourceDescription(
                Objects.requireNonNull<Uri>(sourceUri, "'sourceUri' must not be empty or null"),
                drmUri ?: Uri.EMPTY,
                drmScheme ?: DrmScheme.WIDEVINE,
                drmKeySetId,
                adTagUri,
                mediaId,
                customCacheKey,
                streamKeys,
                drmLicenseRequestHeaders,
                drmMultiSession ?: false,
                subtitles ?: emptyMap(),
                subtitleType ?: SubtitleType.UNKNOWN,
                streamType ?: StreamType.DASH,
                liveDelay,
                liveTimeSource,
                timeshiftDvrWindow,
                timeshiftStartTime
            )
        }

    }
}
