/*
 * Function object that makes the given player fragment play its next episode when invoked.
 */
package app.ads.events

class AfterNextEpisodeCallback(private val receiver: RCTVideoPlayerFragment) : () -> Unit{

    override fun invoke() {
        invokeCallbackAfterNextEpisode()
    }

    fun invokeCallbackAfterNextEpisode() {
        receiver.playNextEpisode()
    }

}
