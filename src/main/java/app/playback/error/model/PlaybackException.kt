package app.playback.error.model

/**
 * Player error type, created as an extension of [Exception]
 */
open class PlaybackException(val type: ErrorType, message: String? = type.name) : Exception(message) {
    /**
     * Enum list of available errors and their corresponding identifiers
     */
    enum class ErrorType(val errorId: String) {
        /**
         * Each errorId becomes ErrorModel.identifier in PlaybackErrorMapper.
         */
        PLAYER_ERROR("PL/R/OR"),
        PLAYER_ERROR_INVALID_URI("PL/R/RI"),
        PLAYER_ERROR_CONNECTION_FAILED("PL/N/ED")
    }
}
