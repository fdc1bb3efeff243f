/*
 * Lists the ad playback events, from cue points and break boundaries through a single ad's start,
 * play, pause, buffering, end, errors and clicks to completion and close.
 */
package app.ads.events

/**
 * Each constant carries the kebab-case name emitted for that event.
 */
enum class AdState(val emitStateName: String) {
    CUE_POINTS_SET("cue-points-set"),
    AD_BREAK_START("ad-break-start"),
    AD_BREAK_END("ad-break-end"),
    AD_START("ad-start"),
    AD_PLAY("ad-play"),
    AD_PAUSE("ad-pause"),
    AD_END("ad-end"),
    AD_BUFFERING("ad-buffering"),
    AD_ERROR("ad-error"),
    AD_CLICK("ad-click"),
    ALL_ADS_COMPLETED("all-ads-completed"),
    AD_CLOSE("ad-close")
    ;
}
