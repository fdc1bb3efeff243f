/*
 * Gives each playback failure a numeric code made of its category's baseNumber plus a small
 * offset, so codes group by category.
 */
package app.player.error

/**
 * What went wrong in playback. Each code lies in its category's hundred, e.g. BAD_LICENSE is 602.
 */
enum class ErrorCode(category: ErrorCategory, offset: Int) {
    GENERIC_NETWORK_ERROR(ErrorCategory.NETWORK, 0),
    BAD_HTTP_STATUS(ErrorCategory.NETWORK, 1),
    BAD_CONTENT_TYPE(ErrorCategory.NETWORK, 2),
    TIMEOUT(ErrorCategory.NETWORK, 3),
    MALFORMED_DATA_URI(ErrorCategory.NETWORK, 4),
    EMPTY_DATA_URI(ErrorCategory.NETWORK, 5),
    HTTP_ERROR(ErrorCategory.NETWORK, 6),
    GENERIC_MEDIA_ERROR(ErrorCategory.MEDIA, 0),
    FAILED_PARSE_PLAYLIST(ErrorCategory.PLAYLIST, 1),
    FAILED_DOWNLOAD_PLAYLIST(ErrorCategory.PLAYLIST, 2),
    FAILED_PARSE_MANIFEST(ErrorCategory.MANIFEST, 1),
    FAILED_DOWNLOAD_MANIFEST(ErrorCategory.MANIFEST, 2),
    GENERIC_STREAMING_ERROR(ErrorCategory.STREAMING, 0),
    GENERIC_DRM_ERROR(ErrorCategory.DRM, 0),
    UNSUPPORTED_DRM(ErrorCategory.DRM, 1),
    BAD_LICENSE(ErrorCategory.DRM, 2),
    NO_LICENSE_URL(ErrorCategory.DRM, 3),
    FAILED_FETCH_LICENSE(ErrorCategory.DRM, 4),
    GENERIC_PLAYER_ERROR(ErrorCategory.PLAYER, 0),
    INTERNAL_PLAYER_ERROR(ErrorCategory.PLAYER, 1),
    ILLEGAL_STATE(ErrorCategory.PLAYER, 2),
    FAILED_HARDWARE_DECODING(ErrorCategory.PLAYER, 3),
    GENERIC_STORAGE_ERROR(ErrorCategory.STORAGE, 0);

    /**
     * Worked out once per constant when the enum loads; category and offset are constructor-only
     * parameters, so code is the only value kept. PLAYLIST and MANIFEST start at offset 1, so no
     * constant uses those two base numbers exactly.
     */
    val code: Int = category.baseNumber + offset
}
