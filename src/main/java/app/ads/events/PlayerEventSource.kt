package app.ads.events

import i.b.w.b_2

/**
 * Two event streams, each pairing an event with an optional payload.
 */
interface PlayerEventSource {

    val commandEvents: b_2<Pair<AdEvent2, Any?>>

    val playerEvents: b_2<Pair<PlayerEvent, Any?>>

}
