/*
 * Builds a PlaybackException whose type is mapped from the player error's code.
 */
package app.playback.error.model

import app.player.error.PlaybackException as PlayerError

class PlaybackErrorWithCause(playbackError: PlayerError) : PlaybackException(playbackError.getErrorCode().toErrorType())
