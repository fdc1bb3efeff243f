/*
 * Application class that hosts React Native and runs the app's one-time startup. Its
 * ReactNativeHost supplies the JavaScript entry module, the native packages and Reanimated's JSI
 * module, with developer support turned off. The native packages are the autolinked ones plus two
 * added by hand. onCreate then runs a fixed sequence: the native library loader, the time library,
 * legacy data cleanup through a cleaner resolved from Koin, creation of the React instance
 * manager, the player SDK, Remote Config settings and the app SDK.
 */
package com.renrevel

import android.content.Context
import com.facebook.react.bridge.JSIModulePackage
import com.facebook.soloader.SoLoader
import com.jakewharton.threetenabp.AndroidThreeTen
import com.swmansion.reanimated.ReanimatedJSIModulePackage
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import org.koin.android.ext.android.getKoin
import app.BaseApplication
import app.ads.events.NativeModulesPackage
import app.legacy.cleanup.LegacyDataCleaner
import app.player.ExoPlayerSdk
import app.react.packages.GemiusReactPackage
import app.sdk.AppSdk

class MainApplication : BaseApplication(), ReactApplication {

    private val reactNativeHost: ReactNativeHost = object : ReactNativeHost(this) {

        override fun getJSIModulePackage(): JSIModulePackage {
            return ReanimatedJSIModulePackage()
        }

        override fun getPackages(): List<ReactPackage> {
            // Inside the object expression, this refers to the ReactNativeHost, so PackageList
            // builds the autolinked list from it. The returned list is mutable, and the two extra
            // packages are appended to it.
            val packages = PackageList(this).packages
            packages.add(NativeModulesPackage())
            packages.add(GemiusReactPackage())
            return packages
        }

        override fun getJSMainModuleName() = "index"

        // With developer support off, no development server is contacted and the bundled
        // JavaScript is loaded instead.
        override fun getUseDeveloperSupport() = false
    }

    override fun getReactNativeHost(): ReactNativeHost = reactNativeHost

    companion object {
        fun start(context: Context, reactInstanceManager: ReactInstanceManager) {
            // Intentionally empty.
        }
    }

    /**
     * Resolved from Koin only on first access and then cached, so Koin must already be started by
     * the time clearLegacyDataIfNeeded runs. SYNCHRONIZED makes concurrent first reads share one
     * instance.
     */
    private val lazyLegacyDataCleaner: Lazy<LegacyDataCleaner> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get(LegacyDataCleaner::class, null, null)
    }

    val legacyDataCleaner: LegacyDataCleaner
        get() = lazyLegacyDataCleaner.value

    /**
     * Fetches made within 3600 seconds (one hour) of the last successful fetch are answered from
     * the cache. The Task returned by setConfigSettingsAsync is not awaited.
     */
    fun configureRemoteConfig() {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val settings = FirebaseRemoteConfigSettings
                .Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build()
        remoteConfig.setConfigSettingsAsync(settings)
    }

    fun initPlayerSdk() {
        ExoPlayerSdk.initialize(this)
    }

    fun clearLegacyDataIfNeeded() {
        legacyDataCleaner.clearLegacyDataIfNeeded()
    }

    override fun onCreate() {
        super.onCreate()
        SoLoader.init(this,  /* native exopackage */false)
        AndroidThreeTen.init(this)
        clearLegacyDataIfNeeded()
        // start has an empty body, so the only effect here is evaluating its argument. That makes
        // ReactNativeHost build its ReactInstanceManager now if it has none yet.
        start(this, reactNativeHost.reactInstanceManager)
        initPlayerSdk()
        configureRemoteConfig()
        AppSdk.initialize(AppSdk.SdkConfig.create(this, getString(R.string.sdk_api_key), getString(R.string.sdk_app_id)).setCustomBaseUrl(getString(R.string.sdk_base_url)).setCrashReporting(true))
    }
}
