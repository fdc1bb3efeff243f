/*
 * Holds a nullable playback position in a view model, starting as null until set.
 */
package app.ads.events

import app.viewmodel.BaseViewModel

class PlaybackPosition : BaseViewModel() {
    private var position: Long? = null

    fun getPosition(): Long? {
        return position
    }

    fun setPosition(position: Long?) {
        this.position = position
    }
}
