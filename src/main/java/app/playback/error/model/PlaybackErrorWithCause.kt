package app.playback.error.model

import app.player.sdk.core.error.PlayerError

/**
 * Only the type mapped from the error code is kept; the message defaults to that type's name.
 */
class PlaybackErrorWithCause(playbackError: PlayerError) : PlaybackException(playbackError.errorCode.toErrorType())
