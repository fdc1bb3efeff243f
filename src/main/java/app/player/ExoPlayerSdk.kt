package app.player

import android.content.Context
import app.device.DeviceInfo
import app.device.android.AndroidDeviceInfo
import app.player.exo.ExoPlayerInfo
import app.player.session.PlayerSessionController
import app.tracking.TrackingManager
import app.tracking.Tracker
import app.tracking.model.TrackingSessionConfig
import com.ixdador.player.lib.IxdaDorPlayer

/**
 * ExoPlayer SDK implementation for use with Android applications.
 *
 * This object provides static methods to perform initialization and to create sessions.
 *
 */
object ExoPlayerSdk : TrackingManager(), Tracker {

    /**
     * Exposed as a plain field for Java callers.
     */
    @JvmField
    val tag: String = javaClass.simpleName

    /**
     * Initializes the SDK.
     *
     * @param appContext An Android context. Typically an application or service context.
     * @param deviceInfoProvider An optional implementation of device information. If none
     * is provided, an instance of [AndroidDeviceInfo] will be used.
     */
    @JvmStatic
    fun initialize(appContext: Context, deviceInfoProvider: DeviceInfo = AndroidDeviceInfo(appContext)) {
        // The player identity is always ExoPlayerInfo. Without @JvmOverloads, Java callers must
        // pass the device info themselves.
        initialize(appContext, ExoPlayerInfo(), deviceInfoProvider)
    }

    /**
     * Starts a new tracking session for the given player.
     *
     * @param sessionConfig A tracking configuration.
     * @param ixdaDorPlayer The player instance.
     */
    @JvmStatic
    fun createSession(sessionConfig: TrackingSessionConfig, ixdaDorPlayer: IxdaDorPlayer): String {
        // Each session gets its own controller around the player; the returned string comes from
        // startSession.
        return startSession(sessionConfig, PlayerSessionController(ixdaDorPlayer))
    }
}
