/*
 * Turns a player error into the UI's ErrorModel. The error is wrapped so its code becomes an
 * ErrorType, and that type picks localized title and description strings. The type's errorId and
 * the server clock's current time fill the rest. Only the invalid-URI and connection-failed types
 * get text; any other type gives null for both.
 */
package app.playback.error

import app.playback.error.model.PlaybackErrorWithCause
import app.playback.error.model.PlaybackException
import app.servertime.ServerTimeLocator
import app.ui.AppResourceAccess
import app.player.error.PlaybackException as PlayerError
import com.renrevel.error.ErrorModel
import com.tvp.vodtv.mobile.R

object PlaybackErrorMapper {

    fun toErrorModel(playbackError: PlayerError): ErrorModel {
        val error: PlaybackException = PlaybackErrorWithCause(playbackError)
        val (title, description) = getErrorMessages(error)
        return ErrorModel(
            title = title,
            errorDescription = description,
            errorId = error.type.errorId,
            errorTimeOccurredMs = ServerTimeLocator.serverNowMillis(),
        )
    }

    /**
     * A null in the pair means no text for that slot, so an invalid URI gets a title but no
     * subtitle.
     */
    fun getErrorMessages(error: PlaybackException): Pair<String?, String?> {
        return when (error.type) {
            PlaybackException.ErrorType.PLAYER_ERROR_INVALID_URI -> Pair(
                AppResourceAccess.getStringById(R.string.video_not_exists_no_sources),
                null
            )
            PlaybackException.ErrorType.PLAYER_ERROR_CONNECTION_FAILED -> Pair(
                AppResourceAccess.getStringById(R.string.player_error_connection_failed_title),
                AppResourceAccess.getStringById(R.string.player_error_connection_failed_subtitle)
            )
            else -> Pair(null, null)
        }
    }
}
