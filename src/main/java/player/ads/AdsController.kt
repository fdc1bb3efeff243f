/*
 * Wraps an ExoPlayer IMA ads loader and routes each IMA ad error and ad event through listeners
 * that can be swapped, falling back to logging defaults. initialize builds the loader once and
 * returns the same instance on later calls. It also registers a loaded listener that stores the
 * AdsManager, so discardAdBreak can act on the current ad break. release drops the loader, the
 * manager and both listeners, so the next initialize builds a fresh loader with default logging.
 */
package player.ads

import android.content.Context
import android.util.Log
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings
import com.google.android.exoplayer2.source.ads.AdsLoader
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader

class AdsController {

    private var imaAds: ImaAdsLoader? = null
    private var adsManager: AdsManager? = null
    private var adErrorListener: AdErrorListener? = null
    private var adEventListener: AdEventListener? = null

    private val defaultErrorListener: AdErrorListener = AdErrorListener { signal ->
        Log.d(TAG, "Ad error: " + signal.adError.error)
    }

    private val defaultEventListener: AdEventListener = AdEventListener { signal ->
        Log.d(TAG, "Ad event: " + signal.adEvent.type)
    }

    /**
     * The builder callbacks call this on every error rather than capturing a listener once, so a
     * listener set after initialize takes effect without rebuilding the loader. Passing null to
     * setErrorListener restores the logging default.
     */
    fun getErrorListener(): AdErrorListener {
        return adErrorListener ?: defaultErrorListener
    }

    fun getEventListener(): AdEventListener {
        return adEventListener ?: defaultEventListener
    }

    fun setErrorListener(errorListener: AdErrorListener?) {
        adErrorListener = errorListener
    }

    fun setEventListener(eventListener: AdEventListener?) {
        adEventListener = eventListener
    }

    fun initialize(context: Context,
            settings: ImaSdkSettings? = null): AdsLoader {
        // The settings only matter the first time the loader is built; once imaAds exists, a later
        // call ignores this argument. With no settings given, a fixed language and debug mode are
        // used.
        val sdkSettings: ImaSdkSettings =  settings ?: ImaSdkFactory.getInstance().createImaSdkSettings().apply {
            language = "pl"
            setDebugMode(true)
        }
        if(imaAds ==null) {
            imaAds = ImaAdsLoader.Builder(context)
                .setImaSdkSettings(sdkSettings)
                .setAdErrorListener { error -> getErrorListener().onAdError(AdSignal.AdErrorSignal(error)) }
                .setAdEventListener { event -> getEventListener().onAdEvent(AdSignal.AdEventSignal(event)) }
                .setDebugModeEnabled(true)
                .build()
        }

        // If getAdsLoader returns null, no listener is added and adsManager stays null. Each later
        // successful load replaces the stored manager.
        imaAds!!.getAdsLoader()?.addAdsLoadedListener { event ->
            // Ads were successfully loaded, so keep the AdsManager instance.
            adsManager = event.adsManager
        }

        return imaAds!!
    }

    /**
     * Release the ads loader and drop it together with the AdsManager
     * and the listeners
     *
     */
    fun release() {
        imaAds?.release()
        imaAds = null

        adsManager = null

        adErrorListener = null

        adEventListener = null
    }

    /**
     * Discard the current ad break
     */
    fun discardAdBreak() {
        // This does nothing until ads have loaded, and again after release clears the manager.
        adsManager?.discardAdBreak()
    }

    sealed class AdSignal {

        class AdEventSignal(val adEvent: AdEvent) : AdSignal()

        class AdErrorSignal(val adError: AdErrorEvent) : AdSignal()
    }

    fun interface AdErrorListener {

        fun onAdError(signal: AdSignal.AdErrorSignal)
    }

    fun interface AdEventListener {

        fun onAdEvent(signal: AdSignal.AdEventSignal)
    }

    companion object {

        val TAG = AdsController::class.java.simpleName
    }
}
