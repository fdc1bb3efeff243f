/*
 * Function object that hides the given player fragment's controls when invoked.
 */
package app.ads.events

class AfterSkipIntroCallback(private val receiver: RCTVideoPlayerFragment) : () -> Unit{

    override fun invoke() {
        invokeCallbackAfterSkipIntro()
    }

    fun invokeCallbackAfterSkipIntro() {
        receiver.hideControls()
    }

}
