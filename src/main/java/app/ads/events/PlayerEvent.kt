/*
 * Enumerates player events, each carrying a fixed lowercase string in emitStateName.
 */
package app.ads.events

enum class PlayerEvent(val emitStateName: String) {

    BUFFERING("buffering"),
    PAUSED("paused"),
    PLAYING("playing"),
    STOPPED("stopped"),
    ENDED("ended"),
    /**
     * This string does not follow the constant name, so anything matching on emitStateName must
     * use time.
     */
    POSITION("time"),
    METADATA("metadata"),
    SHOW_SKIP_INTRO("skip-into"),
    END_CREDITS("end-credits"),
    MUTE("mute"),
    SEEK_START("seek-start"),
    SEEKED("seeked"),
    SUBTITLES_CHANGED("subtitles-change"),
    AUDIO_CHANGED("audio-change"),
    QUALITY_CHANGED("quality-change"),
    RELOAD_CONFIGURATION("configuration-reload"),
    ORIENTATION_CHANGE("orientation-change"),
    NEXT_EPISODE_SELECTED("next-episode-selected"),
    FULLSCREEN_STATUS_CHANGE("fullscreen-status-change"),
    DESTROY("destroy"),
    ERROR("error"),
    SUBTITLES_PRESET("subtitles-preset"),
    /**
     * Likewise, this carries update-current-program rather than a form of its own constant name.
     */
    CURRENT_LIVE_PROGRAM_ENDED("update-current-program");
}
