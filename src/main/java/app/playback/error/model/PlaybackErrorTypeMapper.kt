package app.playback.error.model

import app.player.error.ErrorCode

/**
 * Maps the player's error code to its specific playback error type.
 */
fun ErrorCode.toErrorType(): PlaybackException.ErrorType =
    when (this) {
        // Any code not listed falls back to the generic PLAYER_ERROR, which gets no user-facing
        // texts.
        ErrorCode.MALFORMED_DATA_URI,
        ErrorCode.EMPTY_DATA_URI -> PlaybackException.ErrorType.PLAYER_ERROR_INVALID_URI

        ErrorCode.HTTP_ERROR,
        ErrorCode.TIMEOUT, ErrorCode.GENERIC_NETWORK_ERROR -> PlaybackException.ErrorType.PLAYER_ERROR_CONNECTION_FAILED

        else -> PlaybackException.ErrorType.PLAYER_ERROR
    }
