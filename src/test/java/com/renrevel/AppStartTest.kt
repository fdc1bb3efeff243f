/*
 * Boot tests that run against the real application class under Robolectric, one startup job per
 * test. The runner creates and starts the app before each test; reboot() clears the static Koin
 * and SDK state and calls onCreate again on the same object and the same files on disk, which
 * stands in for a new process. The tests check legacy data cleanup gated by a prefs flag, the
 * remote config fetch interval, the crash handler, Koin bindings, the React host, the main
 * activity, cast options, crash logging and the press gesture handler.
 */
package com.renrevel

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.TextView
import app.ads.events.PlaybackPosition
import app.cyveria.GestureBase
import app.cyveria.PressGestureHandler
import app.language.selection.AudioLanguageSaver
import app.language.selection.LanguageSelector
import app.legacy.cleanup.LegacyDataCleaner
import app.logging.CrashLogRepository
import app.logging.CrashlyticsLogger
import app.logging.LoggingException
import app.servertime.ServerTimeLocator
import app.servertime.ServerTimeStore
import com.facebook.react.ReactApplication
import com.google.android.gms.cast.framework.CastContext
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.reactnative.googlecast.RNGCExpandedControllerActivity
import com.renrevel.modules.gemius.GemiusModule
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import timber.log.Timber
import java.io.File
import java.time.Duration
import app.sdk.SdkTestSupport
import app.crash.CrashHandler

/** The app's start: one test a job, booting com.renrevel.MainApplication as the manifest names it. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    /**
     * The shared_prefs folder sits beside the files folder in the app's data directory; the tests
     * check whether a prefs XML file still exists there.
     */
    private val prefsDir = File(app.filesDir.parentFile, "shared_prefs")

    private fun reboot() {
        SdkTestSupport.reset() // a new process: Koin and the SDK's static state (each started once) go
        app.onCreate()
    }

    @Test
    fun bootClearsLegacyDataOnceAndSetsRemoteConfig() {
        // The first boot already ran the cleanup and set this flag; setting it back to false makes
        // the next boot treat the data as old.
        assertTrue(app.getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE).getBoolean("LEGACY_APP_DATA_CLEARED", false))
        assertEquals(3600, FirebaseRemoteConfig.getInstance().info.configSettings.minimumFetchIntervalInSeconds)
        // a data folder from an older version: its prefs go at the next boot
        app.getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE).edit().putBoolean("LEGACY_APP_DATA_CLEARED", false).commit()
        app.getSharedPreferences("old", Context.MODE_PRIVATE).edit().putString("k", "v").commit()
        reboot()
        // The flag was false at this boot, so the old prefs file was deleted.
        assertFalse(File(prefsDir, "old.xml").exists())
        assertTrue(GlobalContext.get().get<LegacyDataCleaner>() is LegacyDataCleaner)
        // prefs written after the cleanup stay at later boots
        app.getSharedPreferences("new", Context.MODE_PRIVATE).edit().putString("k", "v").commit()
        // The previous reboot set the flag again, so the cleanup does not run and new.xml
        // survives.
        reboot()
        assertTrue(File(prefsDir, "new.xml").exists())
    }

    @Test
    fun bootTurnsOnCrashReporting() {
        // Startup installs CrashHandler as the default handler for uncaught exceptions.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() is CrashHandler)
    }

    @Test
    fun koinGivesWhatTheCodeAsksFor() {
        val koin = GlobalContext.get()
        // blockingAwait and blockingGet run the Rx calls to completion on the test thread; with
        // "en" saved and only "EN" available, the selected pair is "en" and an empty string, so
        // the match ignores case.
        koin.get<AudioLanguageSaver>().saveAudioLanguage("en").blockingAwait()
        assertEquals("en" to "", koin.get<LanguageSelector>().selectLanguages(listOf("EN"), listOf()).blockingGet())
        koin.get<ServerTimeStore>().setServerTime(1_000_000)
        // A one-second tolerance allows for time passing between setting and reading the server
        // time.
        assertEquals(1_000_000.0, ServerTimeLocator.serverNowMillis().toDouble(), 1000.0)
        // PlaybackPosition is bound as a factory: each get returns a new instance.
        assertTrue(koin.get<PlaybackPosition>() !== koin.get<PlaybackPosition>())
        // Only resolution is checked here; a missing binding would throw and fail the test.
        koin.get<CrashLogRepository>()
        koin.get<AppUpdateManager>()
        assertSame(app, koin.get<Application>())
    }

    @Test
    fun reactHostBuildsThePackagesModules() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The React context exists only once the activity is set up, and !! fails the test if it
        // is null.
        val context = (app as ReactApplication).reactNativeHost.reactInstanceManager.currentReactContext!!
        assertTrue(context.getNativeModule("Gemius") is GemiusModule)
        assertSame(activity, context.currentActivity)
    }

    @Test
    fun mainActivityShowsTheRootComponentAndForwardsConfigurationChanges() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // A dialog is showing once the activity is set up, and pausing hides it, as checked at the
        // end.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        val rootView = activity.findViewById<FrameLayout>(1)
        assertEquals("renrevel", (rootView.getChildAt(0) as TextView).text)
        assertSame(CastContext.getSharedInstance(), activity.castContext)
        // The current configuration is copied so that only uiMode changes to night mode with the
        // normal UI type.
        val night = Configuration(activity.resources.configuration)
        night.uiMode = Configuration.UI_MODE_NIGHT_YES or Configuration.UI_MODE_TYPE_NORMAL
        controller.configurationChange(night)
        val context = (app as ReactApplication).reactNativeHost.reactInstanceManager.currentReactContext!!
        // The third entry of the last record sent to JS carries the event name.
        assertEquals("appearanceChanged", context.sentToJS().last()[2])
        controller.pause()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun castOptionsComeFromTheManifestProvider() {
        val options = CastContext.getSharedInstance(app).castOptions
        assertEquals("CAST_APP_ID_PLACEHOLDER", options.receiverApplicationId)
        val controller = RNGCExpandedControllerActivity::class.java.name
        // The expanded controller and the notification target both point to the same cast
        // controller activity.
        assertEquals(controller, options.castMediaOptions.expandedControllerActivityClassName)
        assertEquals(controller, options.castMediaOptions.notificationOptions.targetActivityClassName)
    }

    @Test
    fun crashLogsGoToCrashlyticsAndTheDevLogger() {
        // Swapping the IO scheduler for trampoline makes log work run synchronously before the
        // asserts; RxJavaPlugins.reset and uprootAll undo both changes so they do not leak into
        // other tests.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        val logged = mutableListOf<String>()
        Timber.plant(object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                logged += message
            }
        })
        val error = LoggingException()
        CrashlyticsLogger.logCrash("ad failed", error)
        // The last two Crashlytics reports are the message followed by the throwable.
        assertEquals(listOf("ad failed", error), FirebaseCrashlytics.getInstance().reports.takeLast(2))
        assertTrue(logged.contains("log sent to server - ad failed"))
        Timber.uprootAll()
        RxJavaPlugins.reset()
    }

    @Test
    fun codeNothingCallsYetStillWorks() {
        val press = PressGestureHandler()
        val down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500f, 500f, 0)
        press.handle(down)
        assertEquals(GestureBase.STATE_BEGAN, press.getState())
        // Advancing the main looper by 800 ms runs the handler's delayed work, which moves the
        // gesture from BEGAN to END.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(800))
        assertEquals(GestureBase.STATE_END, press.getState())
        val swipe = PressGestureHandler()
        swipe.handle(down)
        // The same down event is reused; a 200 px move after it fails the gesture.
        swipe.handle(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 700f, 500f, 0))
        assertEquals(GestureBase.STATE_FAILED, swipe.getState())
    }
}
