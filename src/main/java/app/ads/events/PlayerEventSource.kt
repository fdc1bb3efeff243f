/*
 * Exposes two Rx subjects carrying AdState and PlayerEvent values with optional payloads.
 */
package app.ads.events

import io.reactivex.subjects.PublishSubject

interface PlayerEventSource {

    val commandEvents: PublishSubject<Pair<AdState, Any?>>

    val playerEvents: PublishSubject<Pair<PlayerEvent, Any?>>

}
