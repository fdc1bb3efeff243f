/*
 * A React Native package that contributes one view manager, the video player's, built with the
 * given application context each time createViewManagers is called.
 */
package app.ads.events

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.renrevel.rctvideoplayer.RCTVideoPlayerViewManager

/**
 * Registers the app's own native views with React Native; it has no native modules.
 */
class NativeModulesPackage : ReactPackage {

    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {
        // An empty mutable list, since React Native expects a list even when no modules are
        // offered.
        return mutableListOf()
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        return listOf(RCTVideoPlayerViewManager(reactContext))
    }
}
