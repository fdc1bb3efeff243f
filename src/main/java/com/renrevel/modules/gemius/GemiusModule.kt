/*
 * Exposes Gemius audience and stream measurement to React Native JavaScript as the module
 * registered under MODULE_NAME. Construction stores the React context in the companion, sets the
 * SDK app info and turns SDK logging off. initStream creates the stream Player that every ad and
 * program call reports through; until it runs, those calls build their data but send nothing.
 * Audience events need no player and go straight to the SDK. Each ReadableMap of parameters is
 * split: known keys go through typed setters, and every other key is copied as a string custom
 * parameter.
 */
package com.renrevel.modules.gemius

import android.util.Base64
import app.playback.media.readBooleanOrNull
import app.playback.media.readIntOrNull
import app.playback.media.readStringOrNull
import app.ui.AppResourceAccess
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.module.annotations.ReactModule
import com.gemius.sdk.Config
import com.gemius.sdk.audience.AudienceConfig
import com.gemius.sdk.audience.AudienceEvent
import com.gemius.sdk.audience.BaseEvent
import com.gemius.sdk.stream.AdData
import com.gemius.sdk.stream.EventAdData
import com.gemius.sdk.stream.EventProgramData
import com.gemius.sdk.stream.Player
import com.gemius.sdk.stream.PlayerData
import com.gemius.sdk.stream.ProgramData
import com.tvp.vodtv.mobile.R

@ReactModule(name = GemiusModule.MODULE_NAME)
class GemiusModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {


    /**
     * Replaced by each initStream call and null before the first one, which turns every stream
     * event method into a no-op.
     */
    private var player: Player? = null

    /**
     * The companion reactContext is shared by all instances, so it holds the context of the most
     * recently constructed module.
     */
    init {
        Companion.reactContext = reactContext
        Config.setAppInfo(appName, "3.1.2");
        Config.setLoggingEnabled(false);
    }

    /**
     * Maps an event name to Player.EventType by exact constant name. An unknown or differently
     * cased name such as "play" returns null, and callers then drop the event.
     */
    private fun parseStreamEventType(value: String): Player.EventType? {
        var result: Player.EventType? = null;
        try {
            result = Player.EventType.valueOf(value)
        } catch (e: IllegalArgumentException) {
        }
        return result;
    }

    override fun getName(): String {
        return MODULE_NAME
    }

    @ReactMethod
    fun getIsTrackingEnabled(promise: Promise) {
        // Reports the SDK's current tracking flag, which setUserTrackingEnabled changes.
        promise.resolve(Config.isUserTrackingEnabled());
    }

    @ReactMethod
    fun getPlayerId(promise: Promise) {
        // Resolves with a fixed string encoded using Base64.DEFAULT, whose output ends in a line
        // break.
        promise.resolve(Base64.encodeToString("3.12.1(34)".toByteArray(), Base64.DEFAULT));
    }

    @ReactMethod
    fun getPlayerVersion(promise: Promise) {
        promise.resolve("3.12.1")
    }

    @ReactMethod
    fun initAudience() {
        // Writes to the AudienceConfig singleton rather than to this module, so the values are
        // shared by every audience event sent afterwards.
        AudienceConfig.getSingleton().setHitCollectorHost(serverHostAudience);
        AudienceConfig.getSingleton().setScriptIdentifier("YOUR_GEMIUS_SCRIPT_IDENTIFIER");
    }

    @ReactMethod
    fun initStream(playerID: String, currentDomain: String, volume: Int, resolution: String) {
        // Player-level data is captured once here; later ad and program events carry their own
        // volume values.
        val playerData = PlayerData();
        playerData.setCurrentDomain(currentDomain);
        playerData.setVolume(volume);
        playerData.setResolution(resolution);
        // Creates a new Player on every call, discarding any earlier one.
        this.player = Player(playerID, serverHostStream, "YOUR_GEMIUS_STREAM_IDENTIFIER", playerData);
        this.player?.setContext(reactContext);
    }

    @ReactMethod
    fun sendAdEvent(programID: String, adID: String, position: Int, eventType: String, params: ReadableMap) {
        // An unknown event name makes the method return without building any data.
        val streamEventType = parseStreamEventType(eventType);
        // These keys are consumed by typed setters and excluded from the custom parameters so they
        // are not sent twice.
        val standardPlayerEventDataParameters = listOf(
            "autoPlay",
            "volume"
        );
        if (streamEventType != null) {
            val eventAdData = EventAdData();
            val autoPlay = params.readBooleanOrNull("autoPlay");
            if (autoPlay != null) {
                eventAdData.setAutoPlay(autoPlay);
            }
            val volume = params.readIntOrNull("volume");
            if (volume != null) {
                eventAdData.setVolume(volume.toInt());
            }
            // Custom parameters are copied only when a player exists. Values are stringified, so a
            // JavaScript number 5 arrives through the bridge as a Double and is sent as "5.0".
            this.player?.let {
                params.toHashMap().forEach { (key, value) ->
                    if (!standardPlayerEventDataParameters.contains(key)) {
                        eventAdData.addCustomParameter(key, value.toString());
                    }
                }

                it.adEvent(programID, adID, position, streamEventType, eventAdData);
            }
        }
    }

    @ReactMethod
    fun sendAudienceEvent(eventType: String, params: ReadableMap) {
        // Event names missing from audienceEventMap, such as "CLICK", are ignored silently.
        val audienceEventType = audienceEventMap[eventType];
        if (audienceEventType != null) {
            val audienceEvent = AudienceEvent(reactContext);
            audienceEvent.setEventType(audienceEventType);
            // Every parameter, with no exclusions, becomes an extra parameter on the audience
            // event.
            params.toHashMap().forEach { (key, value) ->
                audienceEvent.addExtraParameter(key, value.toString());
            }
            audienceEvent.sendEvent();
        }
    }

    @ReactMethod
    fun sendNewAdEvent(adID: String, params: ReadableMap) {
        // duration, name, resolution and volume are applied through AdData setters, so they are
        // left out of the custom parameters.
        val standardPlayerEventDataParameters = listOf(
            "duration",
            "name",
            "resolution",
            "volume"
        );
        val adData = AdData();
        var duration = params.readIntOrNull("duration");
        if (duration != null) {
            adData.setDuration(duration.toInt());
        }
        var name = params.readStringOrNull("name");
        if (name != null) {
            adData.setName(name);
        }
        var resolution = params.readStringOrNull("resolution");
        if (resolution != null) {
            adData.setResolution(resolution);
        }
        var volume = params.readIntOrNull("volume");
        if (volume != null) {
            adData.setVolume(volume.toInt());
        }
        this.player?.let {
            params.toHashMap().forEach { (key, value) ->
                if (!standardPlayerEventDataParameters.contains(key)) {
                    adData.addCustomParameter(key, value.toString());
                }
            }

            it.newAd(adID, adData);
        }

    }

    @ReactMethod
    fun sendNewProgramEvent(programID: String, params: ReadableMap) {
        val standardPlayerEventDataParameters = listOf(
            "programName",
            "programType",
            "programDuration",
            "resolution",
            "volume",
            "typology",
            "series",
            "autoPlay",
            "transmissionType",
            "transmissionStartTime",
            "transmissionChannel"
        );
        val programData = ProgramData();

        // Each known key is applied only when it is present in params.
        params.readStringOrNull("programName")?.let{
            programData.setName(it)
        }
        params.readStringOrNull("programDuration")?.let{
            // programDuration arrives as a string and is parsed. A non-numeric value such as "12s"
            // throws NumberFormatException out of the method before anything is sent.
            programData.setDuration(Integer.parseInt(it));
        }
        params.readStringOrNull("resolution")?.let{
            programData.setResolution(it);
        }
        params.readIntOrNull("volume")?.let{
            programData.setVolume(it.toInt());
        }
        params.readStringOrNull("typology")?.let{
            programData.setTypology(it);
        }
        params.readStringOrNull("series")?.let{
            programData.setSeries(it);
        }
        params.readStringOrNull("transmissionType")?.let{
            // transmissionType is parsed the same way and fails the same way on non-numeric text.
            programData.setTransmissionType(Integer.parseInt(it));
        }
        params.readStringOrNull("transmissionStartTime")?.let{
            programData.setTransmissionStartTime(it);
        }
        params.readStringOrNull("transmissionChannel")?.let{
            programData.setTransmissionChannel(it);
        }
        // a missing programType is passed on as null
        programData.setProgramType(params.readStringOrNull("programType")?.let{
            // Only the exact string "video" selects VIDEO; any other present value, such as
            // "podcast", becomes AUDIO.
            if (it == "video") ProgramData.ProgramType.VIDEO else ProgramData.ProgramType.AUDIO
        });
        this.player?.let {
            params.toHashMap().forEach { (key, value) ->
                if (!standardPlayerEventDataParameters.contains(key)) {
                    programData.addCustomParameter(key, value.toString());
                }
            }

            it.newProgram(programID, programData);
        }
    }

    @ReactMethod
    fun sendProgramEvent(programID: String, position: Int, eventType: String, params: ReadableMap) {
        val standardPlayerEventDataParameters = listOf(
            "autoPlay",
            "volume"
        );
        // Follows the same flow as sendAdEvent but reports a program event at the given position.
        val streamEventType = parseStreamEventType(eventType);
        if (streamEventType != null) {

            val eventProgramData = EventProgramData();
            val autoPlay = params.readBooleanOrNull("autoPlay");
            if (autoPlay != null) {
                eventProgramData.setAutoPlay(autoPlay);
            }
            val volume = params.readIntOrNull("volume");
            if (volume != null) {
                eventProgramData.setVolume(volume.toInt());
            }
            this.player?.let {
                params.toHashMap().forEach { (key, value) ->
                    if (!standardPlayerEventDataParameters.contains(key)) {
                        eventProgramData.addCustomParameter(key, value.toString());
                    }
                }

                it.programEvent(programID, position, streamEventType, eventProgramData);
            }
        }
    }

    @ReactMethod
    fun setLoggingEnabled(isEnabled: Boolean) {
        // Overrides the logging state that init set to off.
        Config.setLoggingEnabled(isEnabled)
    }

    @ReactMethod
    fun setUserTrackingEnabled(isEnabled: Boolean) {
        Config.setUserTrackingEnabled(isEnabled);
        // Turning tracking off also clears the SDK's tracking cookies; turning it on clears
        // nothing.
        if (!isEnabled) {
            Config.clearTrackingCookies(reactContext);
        }
    }

    fun sendProgramEvent(programID: String, position: Int, eventType: Player.EventType) {
        this.player?.let{
            it.programEvent(programID, position, eventType, EventProgramData());
        }

    }

    companion object {
        const val MODULE_NAME = "Gemius"
        /**
         * Set by the module's init; reading it before any module has been constructed throws
         * UninitializedPropertyAccessException.
         */
        lateinit var reactContext: ReactApplicationContext
        const val serverHostAudience = "https://tvpgapl.hit.gemius.pl"
        const val serverHostStream = "https://tvppl.hit.gemius.pl"

        /**
         * Resolved from string resources when the companion is first initialized, which happens
         * before init passes it to Config.setAppInfo.
         */
        private var appName =
            AppResourceAccess.getStringById(R.string.app_name)


        /**
         * Translates event names from JavaScript into SDK audience event types; for example,
         * "PAGEVIEW" maps to FULL_PAGEVIEW.
         */
        private val audienceEventMap = mapOf(
            "PAGEVIEW" to BaseEvent.EventType.FULL_PAGEVIEW,
            "ACTION" to BaseEvent.EventType.ACTION
        )
    }
}
